/*
 * Runs as a started service that, for each category in an incoming intent, reads that category's
 * table on one background thread, collects articles missing data or a thumbnail, and hands them to
 * ArticleInfoDownloader with itself as the listener. Results come back through
 * onDownloadCompleted, which writes processed articles into the table and broadcasts a local
 * event-downloaded intent naming the category. mQueries counts queries not yet handed over; once
 * it is zero and no downloader remains, the service broadcasts an all event and stops itself.
 */
package com.taldatia.downloaders;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.taldatia.database.NewsDatabaseHelper;
import com.taldatia.utils.Logger;
import com.taldatia.utils.Utils;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class ArticleInfoDownloaderService extends Service implements ArticleInfoDownloader.ArticleInfoDownloaderListener {
    private static final String TAG = ArticleInfoDownloaderService.class.getSimpleName();
    /**
     * The category doubles as the table name, upper-cased before use in SQL.
     */
    public static final String EXTRA_CATEGORY = "CATEGORY";

    private ExecutorService mExecutor = null;
    private NewsDatabaseHelper mDatabaseHelper = null;
    private SQLiteDatabase mDatabase = null;
    // Queries started and not yet through startDownloading. The service must not stop before them.
    private final AtomicInteger mQueries = new AtomicInteger();

    @Override
    public void onCreate() {
        super.onCreate();
        mDatabaseHelper = new NewsDatabaseHelper(getApplicationContext());
        mDatabase = mDatabaseHelper.getWritableDatabase();
        // A single thread runs the queued category queries one at a time, in the order their
        // intents arrived.
        mExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String category = intent.getStringExtra(EXTRA_CATEGORY);
            // Counted before queueing, so a completion arriving in the meantime sees a pending
            // query and does not stop the service.
            mQueries.incrementAndGet();
            mExecutor.execute(new QueryDatabaseAsync(category));
        }

        // START_STICKY lets the system restart the service with a null intent, in which case
        // nothing is queued.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (mExecutor != null) {
            mExecutor.shutdown();
        }

        if ((mDatabase != null) && mDatabase.isOpen()) {
            mDatabase.close();
        }

        if (mDatabaseHelper != null) {
            mDatabaseHelper.close();
        }

        super.onDestroy();
    }

    final class QueryDatabaseAsync implements Runnable {
        private static final String QUERY_SELECT_ALL_DESC = "SELECT * FROM %s ORDER BY %s DESC";
        private final Set<ArticleInfo> mArticleInfoSet;
        private final String mCategory, mQueryString;

        private QueryDatabaseAsync(String category) {
            mCategory = category;
            mArticleInfoSet = new HashSet<>();
            // For example category "news" gives "SELECT * FROM NEWS ORDER BY PUB_DATE DESC".
            mQueryString = String.format(QUERY_SELECT_ALL_DESC, mCategory.toUpperCase(), "PUB_DATE");
        }

        @Override
        public void run() {
            if (mDatabase == null) {
                Logger.e(TAG, "Database is null!");
                return;
            }

            final Cursor cursor = mDatabase.rawQuery(mQueryString, null);
            // Uses the same skip rule as the downloader's updateSet, so complete articles never
            // reach it.
            if ((cursor != null) && (cursor.getCount() > 0)) {
                while (cursor.moveToNext()) {
                    final String url = cursor.getString(cursor.getColumnIndexOrThrow("NEWS_URL"));
                    final String description = cursor.getString(cursor.getColumnIndexOrThrow("DESC_LONG"));
                    final String imageLink = cursor.getString(cursor.getColumnIndexOrThrow("IMAGE_URL"));

                    ArticleInfo articleInfo = new ArticleInfo(url, description, imageLink);

                    //skip articles that already have all data and a thumbnail on disk
                    if (articleInfo.hasAllData() && Utils.thumbnailImageExistsOnDisk(getApplicationContext(),
                            imageLink)) {
                        continue;
                    }

                    mArticleInfoSet.add(articleInfo);
                }
            }
            if (cursor != null) {
                cursor.close(); //always close the cursor to release resources.
            }

            Logger.d(TAG, String.format("All information were queried from database for %s. Total items count is: %d",
                    mCategory, mArticleInfoSet.size()));

            // Called even with an empty set. The downloader then reports completion at once, and the
            // check below stops the service when nothing else is left.
            ArticleInfoDownloader.startDownloading(getApplicationContext(), mCategory,
                    ArticleInfoDownloaderService.this, mArticleInfoSet);
            // An end reported while this query was queued did not stop the service, so the last
            // query checks again.
            if (mQueries.decrementAndGet() == 0) {
                onDownloadCompleted(null, mCategory);
            }
        }
    }

    @Override
    public void onDownloadCompleted(Set<ArticleInfo> articleInfoSet, String tableName) {
        if (articleInfoSet != null) {
            for (ArticleInfo articleInfo : articleInfoSet) {
                // Unprocessed articles, whose download failed, leave their row unchanged; rows are
                // matched by NEWS_URL.
                if (articleInfo.processed) {
                    final ContentValues cv = new ContentValues();
                    cv.put("DESC_LONG", articleInfo.description);
                    cv.put("IMAGE_URL", articleInfo.imageLink);
                    cv.put("IMAGE_PATH", articleInfo.thumbnailImagePath);
                    mDatabase.update(tableName.toUpperCase(), cv, String.format("%s=?", "NEWS_URL"),
                            new String[]{articleInfo.url});
                }
            }

            final Intent intent = new Intent("event-downloaded");
            intent.putExtra("CATEGORY_NAME", tableName);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }

        // With no query waiting and no downloader left, an "all" event is sent and the service
        // stops itself.
        if ((mQueries.get() == 0) && ArticleInfoDownloader.workDone()) {
            final Intent intent = new Intent("event-downloaded");
            intent.putExtra("CATEGORY_NAME", "all");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            stopSelf();
        }
    }
}
