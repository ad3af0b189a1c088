/*
 * Opens SingleArticlePreviewActivity with intents made by article() and waits until the activity
 * either sets RESULT_OK or finishes. The tests check the body and banner for a page without an
 * image, and that two previews open at once each get their own result. They also check the share
 * intent's text, and the toast-and-close path when extras or the page are missing. Requests reach
 * the local site server through the harness's proxy settings.
 */
package com.taldatia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.ShareActionProvider;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatia.AppHarness;
import com.taldatia.R;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SingleArticlePreviewActivityTest extends AppHarness {

    /**
     * Fills the four extras the activity reads. Only the page name varies, and the category is
     * always sport.
     */
    private static Intent article(String page, String title, String shortText) {
        return new Intent(Intent.ACTION_VIEW)
                .putExtra(SingleArticlePreviewActivity.EXTRA_URL, "http://news.example/hy/news/" + page)
                .putExtra(SingleArticlePreviewActivity.EXTRA_TITLE, title)
                .putExtra(SingleArticlePreviewActivity.EXTRA_SHORT_DESC, shortText)
                .putExtra(SingleArticlePreviewActivity.EXTRA_CATEGORY, "sport");
    }

    private static Activity open(Intent intent) {
        final Activity activity = Robolectric.buildActivity(SingleArticlePreviewActivity.class, intent).setup().get();
        // Stops on either outcome so that failing pages do not run into the harness's timeout.
        // RESULT_OK marks a page that was shown.
        idleUntil(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK || activity.isFinishing());
        return activity;
    }

    @Test
    public void pageWithoutImageShowsItsBody() {
        Activity activity = open(article("702.html", "Chess olympiad", "A draw."));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("The team drew its fifth round match and stays second.",
                ((TextView) activity.findViewById(R.id.textViewDescription)).getText().toString().trim());
        // With no image on the page, the banner keeps the CENTER scale type. Compare CENTER_CROP
        // when a banner loads, in CommonFragmentTest.
        assertEquals(ImageView.ScaleType.CENTER, ((ImageView) activity.findViewById(R.id.imageViewBanner)).getScaleType());
    }

    @Test
    public void articleOpenedWhileAnotherDownloadsGetsItsOwnResult() throws IOException {
        // A server that accepts no request keeps the first article's download running.
        ServerSocket silent = new ServerSocket(0);
        // Only create() runs, and EXTRA_URL is overwritten to point at the silent socket, so this
        // activity's download stays pending while the second activity works.
        final Activity first = Robolectric.buildActivity(SingleArticlePreviewActivity.class, article("702.html", "Slow", "Slow.")
                .putExtra(SingleArticlePreviewActivity.EXTRA_URL, "http://127.0.0.1:" + silent.getLocalPort() + "/slow")).create().get();

        // Opens while the first download is still blocked. The checks below show that its result
        // and body belong to its own page, not to the pending one.
        Activity second = open(article("702.html", "Chess olympiad", "A draw."));
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
        assertEquals("The team drew its fifth round match and stays second.",
                ((TextView) second.findViewById(R.id.textViewDescription)).getText().toString().trim());

        // Closing the socket makes the first download fail, so the first activity finishes with
        // RESULT_CANCELED.
        silent.close();
        idleUntil(first::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(first).getResultCode());
    }

    @Test
    public void shareItemHoldsThePlainShortTextAndTheLink() throws Exception {
        open(article("101.html", "Budget", "Deputies <b>approved</b> the budget."));

        // The share item keeps its intent in the support library's package-private chooser model.
        Method get = Class.forName("android.support.v7.widget.ActivityChooserModel")
                .getDeclaredMethod("get", Context.class, String.class);
        get.setAccessible(true);
        // Looks the model up under the default history file name, so this finds the intent only if
        // the activity's share provider keeps that default name.
        Object model = get.invoke(null, mApp, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
        Method getIntent = model.getClass().getDeclaredMethod("getIntent");
        getIntent.setAccessible(true);
        Intent shared = (Intent) getIntent.invoke(model);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        // The expected text is the short text with its HTML tags stripped, followed by "... " and
        // an anchor to EXTRA_URL. For example, "Deputies <b>approved</b> the budget." becomes
        // "Deputies approved the budget." before the link.
        assertEquals("Deputies approved the budget.... <a href=\"http://news.example/hy/news/101.html\">Read more</a>",
                shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void articleWithoutItsDataShowsTheToastAndCloses() {
        // An intent with no extras at all has no URL to load.
        Activity noUrl = open(new Intent(Intent.ACTION_VIEW));
        assertTrue(noUrl.isFinishing());
        assertEquals(mApp.getString(R.string.cant_show_news_data_missing), ShadowToast.getTextOfLatestToast());

        // Clears the recorded toast so the next assertion cannot pass on the first case's message.
        ShadowToast.reset();
        // The site serves no page by this name, so the download fails. It ends with the same toast
        // as missing extras, plus RESULT_CANCELED.
        Activity missingPage = open(article("999.html", "Gone", "Gone."));
        assertTrue(missingPage.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(missingPage).getResultCode());
        assertEquals(mApp.getString(R.string.cant_show_news_data_missing), ShadowToast.getTextOfLatestToast());
    }
}
