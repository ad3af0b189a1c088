/*
 * Fetches each article's page with Jsoup, reads its description and image link, and saves a
 * thumbnail, running the work on a fixed thread pool per name. startDownloading keeps one live
 * downloader per name in the static sMap; a call for a name already running only adds new articles
 * to it. A shared counter tracks queued tasks; each task decrements it in its finally block under
 * the class lock, and the task that brings it to zero removes the downloader from the map, shuts
 * its pool and reports the final set. The listener may also get the set part-way through, and is
 * called on pool threads.
 */
package com.taldatia.downloaders;

import android.content.Context;

import com.taldatia.dialogs.DialogSettings;
import com.taldatia.utils.Logger;
import com.taldatia.utils.Utils;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public final class ArticleInfoDownloader {
    private static final String TAG = ArticleInfoDownloader.class.getSimpleName();
    /**
     * The constructor accepts only 1 or 2 threads; MAX_PORTION_SIZE sets how often a task sends an
     * intermediate report.
     */
    private static final int MIN_THREADS_NUMBER = 0, MAX_THREADS_NUMBER = 2, MAX_PORTION_SIZE = 5;
    /**
     * Shared by caller threads in startDownloading and pool threads removing finished downloaders;
     * workDone reads it.
     */
    private static Map<String, ArticleInfoDownloader> sMap = Collections.synchronizedMap(new HashMap<String, ArticleInfoDownloader>());
    private static final String CSS_QUERY_DESCRIPTION = "span[itemprop=articleBody]";
    private static final String CSS_QUERY_IMAGE_LINK = "img[itemprop=image]";

    private final Set<ArticleInfo> mArticlesSet;
    private final String mName;
    private final Context mContext;
    private final ExecutorService mExecutor;
    private final ArticleInfoDownloaderListener mListener;
    private AtomicInteger mTaskCount;

    /**
     * Synchronized with each task's end, so a downloader cannot finish and shut its pool between
     * the lookup and updateSet.
     */
    public static synchronized void startDownloading(Context context, String name, ArticleInfoDownloaderListener listener, Set<ArticleInfo>
            set) {
        // With a null or empty set the listener is called at once on the caller's thread with a
        // null set, and no downloader is created.
        if ((set == null) || set.isEmpty()) {
            listener.onDownloadCompleted(null, name);
            return;
        }

        ArticleInfoDownloader downloader = sMap.get(name);
        if (downloader == null) {
            Logger.d(TAG, String.format("Start new downloading for %s", name));
            downloader = new ArticleInfoDownloader(context, listener, MAX_THREADS_NUMBER, name, set);
            // The count can be zero when every article was skipped for already having its data and
            // a thumbnail on disk, or was a duplicate URL.
            if (downloader.mTaskCount.get() > 0) {
                sMap.put(name, downloader);
            } else {
                // Nothing was queued, so no task will report the end.
                downloader.mExecutor.shutdown();
                listener.onDownloadCompleted(null, name);
            }
        } else {
            Logger.d(TAG, String.format("Continue downloading for %s", name));
            // The listener passed in this call is not used here; the end is reported to the
            // listener this downloader was created with.
            downloader.updateSet(set);
        }
    }

    /**
     * True when no downloader is running for any name.
     */
    public static boolean workDone() {
        return sMap.isEmpty();
    }

    /**
     * An item is queued only if it lacks data or a thumbnail and its URL is not yet in
     * mArticlesSet, so each URL is downloaded once per downloader even across repeated calls.
     */
    private void updateSet(Set<ArticleInfo> set) {
        for (ArticleInfo item : set) {
            if (item.hasAllData() && Utils.thumbnailImageExistsOnDisk(mContext, item.imageLink)) {
                continue;
            }

            try {
                final ArticleInfo copy = (ArticleInfo) item.clone();
                if (mArticlesSet.add(copy)) {
                    // Counts outstanding tasks. Each task decrements it in its finally block, so it
                    // is counted before it can run.
                    mTaskCount.incrementAndGet();
                    mExecutor.execute(new DownloadInfoRunnable(copy));
                }
            } catch (CloneNotSupportedException e) {
                Logger.e(TAG, "Can't add object to set!");
            }
        }
    }

    private ArticleInfoDownloader(Context context, ArticleInfoDownloaderListener listener, int nThreads, String name, Set<ArticleInfo> set) {
        // For example 1 and 2 pass, while 0 or 3 throw.
        if ((nThreads <= MIN_THREADS_NUMBER) || (nThreads > MAX_THREADS_NUMBER)) {
            throw new IllegalArgumentException("Number of threads is out of range.");
        }

        mContext = context;
        mName = name;
        mListener = listener;
        mExecutor = Executors.newFixedThreadPool(nThreads);
        mTaskCount = new AtomicInteger();

        Logger.d(TAG, String.format("Number of Articles to process is: %s", set.size()));
        // Shared between callers adding articles and pool threads handing the set to the listener.
        mArticlesSet = Collections.synchronizedSet(new HashSet<ArticleInfo>(set.size()));

        // Tasks may start before the constructor returns, so every field they read is assigned
        // above this call.
        updateSet(set);
    }

    /**
     * Returns the inner HTML of the first matching element; the thrown Exception is caught in run,
     * leaving the article unprocessed.
     */
    private String getDescription(Document document) throws Exception {
        final Elements elDescription = document.select(CSS_QUERY_DESCRIPTION);
        if (elDescription.isEmpty()) {
            throw new Exception("Can't get Description");
        }

        return elDescription.first().html();
    }

    private String getImageLink(Document document) throws Exception {
        final Elements elImage = document.select(CSS_QUERY_IMAGE_LINK);
        if (elImage.isEmpty()) {
            throw new Exception("Can't get Image Link");
        }

        // absUrl resolves a relative src against the page URL, for example "/img/a.jpg" into a
        // full link.
        return elImage.first().absUrl("src");
    }

    public interface ArticleInfoDownloaderListener {
        void onDownloadCompleted(Set<ArticleInfo> articleInfoSet, String tableName);
    }

    private class DownloadInfoRunnable implements Runnable {
        private final ArticleInfo mArticleInfo;

        private DownloadInfoRunnable(ArticleInfo articleInfo) {
            mArticleInfo = articleInfo;
        }

        @Override
        public void run() {
            // Background priority keeps these downloads from competing with the UI thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            try {
                final Document document = Jsoup.connect(mArticleInfo.url).get();

                mArticleInfo.description = getDescription(document);
                mArticleInfo.imageLink = getImageLink(document);

                //download thumbnail image
                final String imageQuality = DialogSettings.getImageQuality(mContext, true);
                // With quality "/h/", a link ".../c/x.jpg" becomes ".../h/x.jpg"; a link without
                // "/c/" is used unchanged.
                final String thumbnailLink = mArticleInfo.imageLink.replace("/c/", imageQuality);
                mArticleInfo.thumbnailImagePath = Utils.downloadAndSaveImageFromWeb(mContext, thumbnailLink, "Thumbnail");
                mArticleInfo.processed = true;

                // The counter still includes this task, so a report goes out whenever the
                // outstanding count is a multiple of 5; with 12 queued tasks, the tasks that see
                // 10 and 5 report.
                if ((mTaskCount != null) && (mTaskCount.get() % MAX_PORTION_SIZE == 0)) {
                    mListener.onDownloadCompleted(mArticlesSet, mName);
                }
            } catch (IOException e) {
                Logger.e(TAG, String.format("Can't connect to: %s", mArticleInfo.url));
            } catch (Exception e) {
                Logger.e(TAG, String.format("%s for %s", e.getMessage(), mArticleInfo.url));
            } finally {
                // The same lock as the synchronized startDownloading, so a lookup followed by
                // updateSet cannot interleave with this end-of-work step.
                synchronized (ArticleInfoDownloader.class) {
                    //decrement in any case.
                    final int counter = mTaskCount.decrementAndGet();
                    Logger.d(TAG, String.format("Processed: %s - (%s) - (%d)", mArticleInfo.url, mName, counter));

                    // Removing the entry before shutdown means a later startDownloading for this
                    // name builds a new downloader instead of adding to a closed pool.
                    if (counter <= 0) {
                        sMap.remove(mName);
                        mExecutor.shutdown();
                        mListener.onDownloadCompleted(mArticlesSet, mName);
                    }
                }
            }
        }
    }
}
