package com.taldatia.parser;

import android.os.AsyncTask;

import com.taldatia.R;
import com.taldatia.database.NewsDatabaseHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * This task class for downloading the news RSS.
 * Type information: <String, Void, Integer> where first parameter is the category name,
 * second is unused progress and last is result of Async task.
 */

public final class DownloadRssTask extends AsyncTask<String, Void, Integer> {

    private final IDownloadRssListener mListener;
    private final NewsDatabaseHelper mDatabaseHelper;

    // Constructor with 2 arguments
    public DownloadRssTask(IDownloadRssListener aListener, NewsDatabaseHelper aDatabaseHelper) {
        this.mListener = aListener;
        this.mDatabaseHelper = aDatabaseHelper;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mListener.onDownloadRssStarted();
    }

    @Override
    protected Integer doInBackground(String... params) {
        try {
            loadRssFromNetwork(params[0]);
        } catch (IOException e) {
            return R.string.connection_error;
        } catch (XmlPullParserException e) {
            return R.string.xml_error;
        }
        return R.string.xml_success;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        mListener.onDownloadRssCompleted(result);
    }

    /**
     * Downloads data from URL and insert to SQLite database
     * @param aName name of category
     * @throws IOException                    while encountering errors from network
     * @throws XmlPullParserException         for encountering errors in parsing
     */
    private void loadRssFromNetwork(String aName) throws IOException, XmlPullParserException {
        InputStream stream = null;
        NewsRssParser newsXmlParser = new NewsRssParser();
        String feedName = aName;
        List<Item> items;

        try {
            // the "law" category is served under id 4
            if (feedName.equals("law")) {
                feedName = "4";
            }
            stream = downloadUrl(String.format("http://news.example/hy/rss/%s", feedName));
            items = newsXmlParser.parse(stream);
            mDatabaseHelper.insertListToTable(items, aName.toLowerCase());
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }

    /**
     * Opens input stream with data from passed URL
     * @param urlString                      passed URL of RSS
     * @return                               and returns {@link InputStream}
     * @throws IOException                   while encountering errors from network
     */
    private InputStream downloadUrl(String urlString) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        // Seconds in milliseconds
        conn.setReadTimeout(10000);
        conn.setConnectTimeout(15000);
        conn.setRequestMethod("GET");

        // Already true by default but set just in case
        conn.setDoInput(true);
        conn.connect();
        return conn.getInputStream();
    }
}
