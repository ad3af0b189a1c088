/*
 * Exercises CommonFragment as shown in MainActivity. The tests cover feed loading and its toasts,
 * trimming and ordering by publication date, and the refresh task with its progress dialog. They
 * also cover the article service that fills rows and images and the service's stop rule, along
 * with a cut-off image download and opening an article then showing it as read. Tests needing
 * their own feed write it to a temporary folder under hy/rss and serve that folder with serveSite.
 */
package com.taldatia.drawer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatia.AppHarness;
import com.taldatia.R;
import com.taldatia.activities.MainActivity;
import com.taldatia.activities.SingleArticlePreviewActivity;
import com.taldatia.database.NewsDatabaseHelper;
import com.taldatia.dialogs.DialogSettings;
import com.taldatia.downloaders.ArticleInfo;
import com.taldatia.downloaders.ArticleInfoDownloader;
import com.taldatia.downloaders.ArticleInfoDownloaderService;
import com.taldatia.parser.DownloadRssTask;
import com.taldatia.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommonFragmentTest extends AppHarness {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * After startApp the container always holds a category fragment, and politics comes first.
     */
    private static CommonFragment shownFragment(MainActivity activity) {
        return (CommonFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Passing a null convertView makes the adapter build a fresh row, so each call reflects the
     * adapter's current data.
     */
    private static View row(MainActivity activity, int position) {
        ListView list = shownFragment(activity).getListView();
        return list.getAdapter().getView(position, null, list);
    }

    private static byte[] bytes(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    @Test
    public void feedFillsTheList() {
        MainActivity activity = startApp();

        assertEquals(2, shownFragment(activity).getListView().getAdapter().getCount());
        TextView info = (TextView) row(activity, 0).findViewById(R.id.tvNewsInfo);
        // The row text is the item's title, a space, then its description.
        assertEquals("Parliament passes the budget Deputies approved next year's budget.", info.getText().toString());
        // An article not yet opened has this grey background. After it is read the background
        // turns white, as clickedArticleOpensAndIsShownRead shows.
        assertEquals(Color.parseColor("#EEEEEE"), ((ColorDrawable) row(activity, 0).getBackground()).getColor());
        assertEquals(mApp.getString(R.string.xml_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badFeedAndMissingFeedAreToasted() throws IOException {
        File feeds = mFolder.newFolder("hy", "rss");
        // The file exists but is not RSS, so the feed parse fails and the xml_error toast is
        // shown.
        Files.write(new File(feeds, "politics").toPath(), "no feed here".getBytes());
        serveSite(mFolder.getRoot());
        MainActivity activity = startApp();
        assertEquals(mApp.getString(R.string.xml_error), ShadowToast.getTextOfLatestToast());

        // With the file gone, the request itself fails. Refresh then shows connection_error, a
        // different toast from the parse failure.
        new File(feeds, "politics").delete();
        final CommonFragment fragment = shownFragment(activity);
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        // The fragment clears mIsTaskRunning when its download task ends.
        idleUntil(() -> !fragment.mIsTaskRunning);
        assertEquals(mApp.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listKeepsTheNewestByPubDateTime() throws IOException {
        File feeds = mFolder.newFolder("hy", "rss");
        StringBuilder feed = new StringBuilder("<rss version=\"2.0\"><channel>");
        for (String day : new String[] {"Mon, 14", "Sun, 13", "Thu, 17"}) {
            // Each day string makes one item. Its first three characters become the title and the
            // characters from index 5 become the page name, so "Mon, 14" gives the title "Mon" and
            // the page 14.html. The feed order is not date order.
            feed.append("<item><title>").append(day, 0, 3).append("</title><link>http://news.example/hy/news/")
                    .append(day.substring(5)).append(".html</link><description>d</description><pubDate>")
                    .append(day).append(" Dec 2026 10:00:00 +0400</pubDate></item>");
        }
        Files.write(new File(feeds, "politics").toPath(), feed.append("</channel></rss>").toString().getBytes());
        serveSite(mFolder.getRoot());
        // With a limit of 2, only the two latest of the three items are kept.
        mApp.getSharedPreferences(DialogSettings.TAG, Context.MODE_PRIVATE).edit().putInt("saved_news_count", 2).commit();
        MainActivity activity = startApp();

        assertEquals(2, shownFragment(activity).getListView().getAdapter().getCount());
        // Thu comes first and Mon second, and Sun is dropped. The list is ordered by pubDate, not
        // by its place in the feed.
        assertEquals("Thu d", ((TextView) row(activity, 0).findViewById(R.id.tvNewsInfo)).getText().toString());
        assertEquals("Mon d", ((TextView) row(activity, 1).findViewById(R.id.tvNewsInfo)).getText().toString());
    }

    @Test
    public void refreshDownloadsOnceWithAProgressDialog() {
        MainActivity activity = startApp();
        final CommonFragment fragment = shownFragment(activity);

        // The first click starts a DownloadRssTask and shows an android.app.ProgressDialog.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        DownloadRssTask task = fragment.mDownloadRssAsync;
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(fragment.mIsTaskRunning);
        assertTrue(dialog instanceof android.app.ProgressDialog && dialog.isShowing());

        // A second click while the task runs starts no new task and opens no new dialog: the same
        // task and dialog objects remain.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        assertSame(task, fragment.mDownloadRssAsync);
        assertSame(dialog, ShadowDialog.getLatestDialog());

        idleUntil(() -> !fragment.mIsTaskRunning);
        // The dialog is dismissed once the task ends.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void serviceFetchesArticleDetailsAndTheListReloads() throws IOException {
        DialogSettings.setImageQuality(mApp, 2);
        MainActivity activity = startApp();
        // Before the service has saved any image, the row hides its thumbnail view.
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.ivThumbnail).getVisibility());

        // runStartedService returns the intent of the service that the fragment started. Checking
        // its component shows that the fragment started this service.
        Intent intent = runStartedService();
        assertEquals(ArticleInfoDownloaderService.class.getName(), intent.getComponent().getClassName());

        Cursor cursor = new NewsDatabaseHelper(mApp).getCursorByTable("politics");
        assertTrue(cursor.moveToFirst());
        assertEquals("<p>The budget passed its final reading with a clear majority.</p>",
                cursor.getString(cursor.getColumnIndexOrThrow("DESC_LONG")));
        // The stored IMAGE_URL and the saved file come from different image folders on the site.
        // So the saved thumbnail is compared with the file in the other folder.
        assertEquals("http://news.example/images/c/101.png", cursor.getString(cursor.getColumnIndexOrThrow("IMAGE_URL")));
        assertArrayEquals(bytes(new File("stubs/site/images/i/101.png")),
                bytes(new File(cursor.getString(cursor.getColumnIndexOrThrow("IMAGE_PATH")))));
        cursor.close();
        // The row is built again after the service has run, and it now shows the downloaded
        // thumbnail. This shows that the list reloaded from the database.
        ImageView thumbnail = (ImageView) row(activity, 0).findViewById(R.id.ivThumbnail);
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        assertNotNull(thumbnail.getDrawable());
    }

    @Test
    public void serviceStopsOnlyAfterEveryQueuedCategory() {
        startApp();
        final List<String> events = new ArrayList<>();
        LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent.getStringExtra("CATEGORY_NAME"));
            }
        }, new IntentFilter("event-downloaded"));
        // Created without a start intent, so the test can deliver both starts itself, with start
        // ids 1 and 2.
        Service service = Robolectric.buildService(ArticleInfoDownloaderService.class).create().get();

        // Economy has no rows, so its query ends at once while politics' query still waits. The
        // downloaders' lock holds economy's end until both starts are in.
        synchronized (ArticleInfoDownloader.class) {
            service.onStartCommand(new Intent().putExtra(ArticleInfoDownloaderService.EXTRA_CATEGORY, "economy"), 0, 1);
            service.onStartCommand(new Intent().putExtra(ArticleInfoDownloaderService.EXTRA_CATEGORY, "politics"), 0, 2);
        }
        idleUntil(() -> events.contains("politics") && events.contains("all"));
        // Economy posts no category event of its own. "all" comes only after politics, so the
        // service waited for the later start instead of stopping when the first one ended.
        assertEquals(List.of("politics", "all"), events);
    }

    @Test
    public void downloaderWithNothingToFetchReportsTheEnd() throws IOException {
        // The thumbnail for article 101 already exists, so the downloader has no image to fetch
        // for that article.
        File thumbnail = new File(mApp.getFilesDir(), "Thumbnail/101.png");
        thumbnail.getParentFile().mkdirs();
        thumbnail.createNewFile();
        final List<String> ends = new ArrayList<>();

        ArticleInfoDownloader.startDownloading(mApp, "politics", (set, table) -> ends.add(table), Collections.singleton(
                new ArticleInfo("http://news.example/hy/news/101.html", "<p>d</p>", "http://news.example/images/c/101.png")));
        // The end callback ran with the table name before startDownloading returned, since nothing
        // was idled in between. workDone then reports that no work remains.
        assertEquals(List.of("politics"), ends);
        assertTrue(ArticleInfoDownloader.workDone());
    }

    @Test
    public void imageCutOffMidDownloadIsNotKept() throws IOException {
        // This server sends part of the image, then nothing until the app's read times out.
        final ServerSocket server = new ServerSocket(0);
        // Reads the request, sends headers that promise 100 bytes, then writes only four bytes. It
        // then blocks on a read until the app closes the connection.
        new Thread(() -> {
            try (Socket socket = server.accept()) {
                socket.getInputStream().read(new byte[4096]);
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nContent-Length: 100\r\n\r\npart".getBytes());
                socket.getInputStream().read();
            } catch (IOException e) {
                // the app has gone
            }
        }).start();

        // The cut-off download returns an empty string instead of a saved path. The check below
        // shows that no partial file is left under Thumbnail.
        assertEquals("", Utils.downloadAndSaveImageFromWeb(mApp, "http://127.0.0.1:" + server.getLocalPort() + "/cut.png", "Thumbnail"));
        assertFalse(new File(mApp.getFilesDir(), "Thumbnail/cut.png").exists());
        server.close();
    }

    @Test
    public void clickedArticleOpensAndIsShownRead() throws IOException {
        // Sets the font size preference directly. The body's text size is checked later against a
        // TextView styled with the same appearance.
        mApp.getSharedPreferences(DialogSettings.TAG, Context.MODE_PRIVATE).edit()
                .putInt("font_size", android.R.style.TextAppearance_Large).commit();
        DialogSettings.setImageQuality(mApp, 2);
        MainActivity activity = startApp();
        ListView list = shownFragment(activity).getListView();

        // Clicking row 0 starts the preview for a result. The intent carries the article's URL and
        // the fragment's category.
        list.performItemClick(row(activity, 0), 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SingleArticlePreviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://news.example/hy/news/101.html", intent.getStringExtra(SingleArticlePreviewActivity.EXTRA_URL));
        assertEquals("politics", intent.getStringExtra(SingleArticlePreviewActivity.EXTRA_CATEGORY));
        // The preview is built from that same intent, so the test plays the host's part in
        // starting it.
        final Activity preview = Robolectric.buildActivity(SingleArticlePreviewActivity.class, intent).setup().get();
        idleUntil(() -> shadowOf(preview).getResultCode() == Activity.RESULT_OK);

        assertEquals("Parliament passes the budget", ((TextView) preview.findViewById(R.id.textViewBannerTitle)).getText());
        TextView body = (TextView) preview.findViewById(R.id.textViewDescription);
        assertEquals("The budget passed its final reading with a clear majority.", body.getText().toString().trim());
        TextView large = new TextView(mApp);
        large.setTextAppearance(mApp, android.R.style.TextAppearance_Large);
        assertEquals(large.getTextSize(), body.getTextSize(), 0.01f);
        ImageView banner = (ImageView) preview.findViewById(R.id.imageViewBanner);
        // With a banner loaded, the scale type is CENTER_CROP, not the CENTER used when no image
        // is found.
        assertEquals(ImageView.ScaleType.CENTER_CROP, banner.getScaleType());
        assertNotNull(banner.getDrawable());
        // The banner is saved under Banner with the article's file name. Its bytes come from yet
        // another image folder on the site.
        assertArrayEquals(bytes(new File("stubs/site/images/e/101.png")),
                bytes(new File(mApp.getFilesDir(), "Banner/101.png")));

        // Delivering RESULT_OK back to MainActivity marks the first article read. Its row turns
        // white while the second row stays grey.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(Color.WHITE, ((ColorDrawable) row(activity, 0).getBackground()).getColor());
        assertEquals(Color.parseColor("#EEEEEE"), ((ColorDrawable) row(activity, 1).getBackground()).getColor());
    }
}
