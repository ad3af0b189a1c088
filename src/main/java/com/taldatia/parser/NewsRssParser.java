package com.taldatia.parser;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * NewsRssParser for parsing the news RSS into {@link Item} class
 * and returns items within {@link java.util.List}
 */

final class NewsRssParser {
    private static final String NS = null;
    private static final String CHANNEL = "channel";
    private static final String ITEM = "item";
    private static final String TITLE = "title";
    private static final String DESCRIPTION = "description";
    private static final String LINK = "link";
    private static final String PUB_DATE = "pubDate";

    /**
     * Parses XML from passed InputStream and returns List of {@link Item}
     *
     * @param aInputStream                      input stream
     * @return                                  returns list of items
     * @throws IOException                      when encounters errors reading steam of data
     * @throws XmlPullParserException           When encounters syntactic or XML errors
     */
    public List<Item> parse(InputStream aInputStream) throws IOException, XmlPullParserException {
        try {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xmlPullParser.setInput(aInputStream, null);
            xmlPullParser.nextTag();
            xmlPullParser.nextTag();
            return readChannel(xmlPullParser);
        } finally {
            aInputStream.close();
        }
    }

    /**
     * In this method parser passed over the items (inside each item is
     * also elements <code>TITLE</code>, <code>DESCRIPTION</code>, <code>LINK</code>, <code>PUB_DATE</code>).
     * And return to then {@link Item} class. This classes adds into the List.
     *
     * @param aXmlPullParser                   XmlPullParser
     * @return                                 An array {@link java.util.List} with included {@link Item}
     * @throws IOException                     when encounters errors reading steam of data
     * @throws XmlPullParserException          when encounters syntactic or XML errors
     */
    private List<Item> readChannel(XmlPullParser aXmlPullParser) throws IOException, XmlPullParserException {
        List<Item> newsItems = new ArrayList<>();
        aXmlPullParser.require(XmlPullParser.START_TAG, NS, CHANNEL);

        while (aXmlPullParser.next() != XmlPullParser.END_TAG) {
            if (aXmlPullParser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = aXmlPullParser.getName();

            // Starts by looking for the entry tag
            if (name.equals(ITEM)) {
                newsItems.add(readItem(aXmlPullParser));
            } else {
                skip(aXmlPullParser);
            }
        }
        return newsItems;
    }

    /**
     * Parses the contents of an entry. It looks for the elements
     * TITLE, DESCRIPTION, LINK and PUB_DATE. If it encounters any of these tags, it calls
     * the appropriate method for processing that tag. Otherwise, it skips that tag.
     * and returns an {@link Item} object with the data.
     *
     * @param aXmlPullParser                  XmlPullParser
     * @return                                {@link Item}
     * @throws IOException                    when encounters errors reading steam of data
     * @throws XmlPullParserException         When encounters syntactic or XML errors
     */
    private Item readItem(XmlPullParser aXmlPullParser)
            throws IOException, XmlPullParserException {

        aXmlPullParser.require(XmlPullParser.START_TAG, NS, ITEM);
        String title = null;
        String shortDescription = null;
        String url = null;
        String pubDate = null;

        while (aXmlPullParser.next() != XmlPullParser.END_TAG) {
            if (aXmlPullParser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            switch (aXmlPullParser.getName()) {
                case TITLE: title = readTitle(aXmlPullParser); break;
                case DESCRIPTION: shortDescription = readDescription(aXmlPullParser); break;
                case LINK: url = readLink(aXmlPullParser); break;
                case PUB_DATE: pubDate = readPubDate(aXmlPullParser); break;
                default: skip(aXmlPullParser); break;
            }
        }
        return new Item(title, shortDescription, url, pubDate);
    }

    // Methods below serve {@link #readItem(XmlPullParser)} to read inner elements

    /**
     * Implementation method {@link #readItem} to read {@link Item} title.
     *
     * @param aXmlPullParser               XmlPullParser
     * @return                             titleAttribute
     * @throws IOException                 when encounters errors during data stream reading
     * @throws XmlPullParserException      when encounters syntactic or XML errors
     */
    private String readTitle(XmlPullParser aXmlPullParser) throws IOException, XmlPullParserException {
        aXmlPullParser.require(XmlPullParser.START_TAG, NS, TITLE);
        String title = readText(aXmlPullParser);
        aXmlPullParser.require(XmlPullParser.END_TAG, NS, TITLE);
        return title;
    }

    /**
     * Implementation method {@link #readItem} to read {@link Item} description.
     *
     * @param aXmlPullParser                   XmlPullParser
     * @return                                 descriptionAttribute
     * @throws IOException                     when encounters errors during data stream reading
     * @throws XmlPullParserException          when encounters syntactic or XML errors
     */
    private String readDescription(XmlPullParser aXmlPullParser) throws IOException, XmlPullParserException {
        aXmlPullParser.require(XmlPullParser.START_TAG, NS, DESCRIPTION);
        String description = readText(aXmlPullParser);
        aXmlPullParser.require(XmlPullParser.END_TAG, NS, DESCRIPTION);
        return description;
    }

    /**
     * Implementation method {@link #readItem} to read {@link Item} link.
     *
     * @param aXmlPullParser                   XmlPullParser
     * @return                                 linkAttribute
     * @throws IOException                     when encounters errors during data stream reading
     * @throws XmlPullParserException          when encounters syntactic or XML errors
     */
    private String readLink(XmlPullParser aXmlPullParser)
            throws IOException, XmlPullParserException {

        aXmlPullParser.require(XmlPullParser.START_TAG, NS, LINK);
        String link = readText(aXmlPullParser);
        aXmlPullParser.require(XmlPullParser.END_TAG, NS, LINK);
        return link;
    }

    /**
     * Implementation method {@link #readItem} to read publish date of
     * {@link Item} from received parameter.
     *
     * @param aXmlPullParser                XmlPullParser
     * @return                              publish date as UTC "yyyy-MM-dd HH:mm:ss", which sorts
     *                                      in time order; text that is no RFC 822 date as given
     * @throws IOException                  when encounters errors during data stream reading
     * @throws XmlPullParserException       when encounters syntactic or XML errors
     */
    private String readPubDate(XmlPullParser aXmlPullParser)
            throws IOException, XmlPullParserException {

        aXmlPullParser.require(XmlPullParser.START_TAG, NS, PUB_DATE);
        String pubDate = readText(aXmlPullParser);
        aXmlPullParser.require(XmlPullParser.END_TAG, NS, PUB_DATE);
        SimpleDateFormat sortable = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        sortable.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return sortable.format(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(pubDate));
        } catch (ParseException e) {
            return pubDate;
        }
    }

    /**
     * If assumed <code>XmlPullParser</code> become START_TAG, than skip events of the tag.
     * If it's <code>END_TAG</code> than it's depth decreases.
     *
     * @param aXmlPullParser               XmlPullParser
     * @throws IOException                 when encounters errors during data stream reading
     * @throws XmlPullParserException      when encounters syntactic or XML errors
     */
    @SuppressWarnings("checkstyle:OneStatementPerLine")
    private void skip(XmlPullParser aXmlPullParser)
            throws XmlPullParserException, IOException {

        if (aXmlPullParser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (aXmlPullParser.next()) {
                case XmlPullParser.END_TAG: depth--; break;
                case XmlPullParser.START_TAG: depth++; break;
                default: break;
            }
        }
    }

    /**
     * Extracts text values of RSS field <code>TITLE</code>, <code>DESCRIPTION</code>,
     * <code>LINK</code> etc.
     *
     * @param aXmlPullParser                   XmlPullParser
     * @return                                 text of the element
     * @throws IOException                     when encounters errors during data stream reading
     * @throws XmlPullParserException          when encounters syntactic or XML errors
     */
    private String readText(XmlPullParser aXmlPullParser) throws IOException, XmlPullParserException {
        String result = "";
        if (aXmlPullParser.next() == XmlPullParser.TEXT) {
            result = aXmlPullParser.getText();
            aXmlPullParser.nextTag();
        }
        return result;
    }

}
