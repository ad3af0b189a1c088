/*
 * Callback through which an attached fragment hands over a title string.
 */
package com.taldatia.fragments;

/**
 * Fragment Listener.
 */

public interface IFragmentListener {

    void onFragmentAttached(String title);

}
