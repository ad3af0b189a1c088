package com.taldatia.parser;

/**
 * This class represents of each item in the news RSS.
 */

public final class Item {

    public final String title;
    public final String descShort;
    public final String url;
    public final String pubDate;

    public Item(String aTitle, String aDescShort, String aUrl, String aPubDate) {
        this.title = aTitle;
        this.descShort = aDescShort;
        this.url = aUrl;
        this.pubDate = aPubDate;
    }

}
