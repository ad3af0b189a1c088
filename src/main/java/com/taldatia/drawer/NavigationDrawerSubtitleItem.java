/*
 * Drawer entry that adds an icon resource id to a title; the adapter treats these rows as
 * clickable.
 */
package com.taldatia.drawer;

public final class NavigationDrawerSubtitleItem extends NavigationDrawerTitleItem {
	
    private final int mImageId;

    public NavigationDrawerSubtitleItem(String title, int imageId) {
        super(title);
        mImageId = imageId;
    }

    public int getImageId() {
        return mImageId;
    }
}
