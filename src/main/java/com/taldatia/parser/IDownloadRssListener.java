package com.taldatia.parser;

/**
 * Interface for {@link DownloadRssTask} to send status of download.
 */

public interface IDownloadRssListener {

    void onDownloadRssStarted();

    void onDownloadRssCompleted(int resourceCode);
}
