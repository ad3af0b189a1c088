/*
 * Holds one article's URL together with the description, image link and image paths filled in as
 * it is downloaded. Identity rests on the URL alone, since hashCode and equals read only url, so a
 * hash set keeps at most one entry per URL while the other fields stay mutable.
 */
package com.taldatia.downloaders;

public final class ArticleInfo implements Cloneable {
    public final String url;
    public String description, imageLink;
    public String mainImagePath, thumbnailImagePath; //both could be null so I can't use them to compute hashCode or equals.
    /**
     * Set true by a download task only after the page was parsed and the thumbnail fetched; the
     * service writes back only entries with this flag.
     */
    public boolean processed; //not used to compute hashCode or equals,

    public ArticleInfo(String url, String description, String imageLink, String mainImagePath) {
        this.url = url;
        this.description = description;
        this.imageLink = imageLink;
        this.mainImagePath = mainImagePath;
    }

    /**
     * Leaves both image paths null and processed false.
     */
    public ArticleInfo(String url, String description, String imageLink) {
        this.url = url;
        this.description = description;
        this.imageLink = imageLink;
        this.processed = false;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // The copy carries only url, description and imageLink, so it starts unprocessed with no
        // image paths, and download tasks can fill it without touching the caller's object.
        return new ArticleInfo(url, description, imageLink);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        ArticleInfo other = (ArticleInfo) obj;
        return this.url.equals(other.url);
    }

    public boolean hasAllData() {
        // True only when both fields are non-null and non-empty.
        return hasDescription() && hasImageLink();
    }

    @Override
    public String toString() {
        return String.format("URL: %s\nDescription: %s\nImage Link: %s\n", url, description, imageLink);
    }

    public boolean hasDescription() {
        return (description != null) && !description.isEmpty();
    }

    public boolean hasImageLink() {
        return (imageLink != null) && !imageLink.isEmpty();
    }

    public boolean hasMainImage() {
        return mainImagePath != null && !mainImagePath.isEmpty();
    }

    public String getImageLink() {
        return imageLink;
    }

    public String getUrl() {
        return url;
    }

    public String getMainImagePath() {
        return mainImagePath;
    }

    public String getDescription() {
        return description;
    }
}
