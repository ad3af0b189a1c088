/*
 * Holds a drawer entry's title; plain instances are shown as disabled header rows.
 */
package com.taldatia.drawer;

public class NavigationDrawerTitleItem {
	
    private final String mTitle;

    public NavigationDrawerTitleItem(String title){
        mTitle = title;
    }

    public String getTitle(){
        return mTitle;
    }
}
