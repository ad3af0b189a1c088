package com.taldatia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.taldatia.activities.MainActivity;
import com.taldatia.downloaders.ArticleInfoDownloaderService;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import newssite.NewsSite;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the host's part for the tests: the news site's stand-in behind Java's proxy settings,
 * and a main looper idled while the app's threads work.
 */
public abstract class AppHarness {

    protected NewsSite mSite;
    protected Application mApp;

    @Before
    public void setUpHost() throws IOException {
        mApp = RuntimeEnvironment.getApplication();
        serveSite(new File("stubs/site"));
    }

    @After
    public void tearDownHost() {
        mSite.stop();
    }

    protected void serveSite(File root) throws IOException {
        if (mSite != null) {
            mSite.stop();
        }
        mSite = new NewsSite(root, 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mSite.getPort()));
    }

    protected static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the app and waits until the first feed is in, which is when the fragment starts the service. */
    protected MainActivity startApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> shadowOf(mApp).peekNextStartedService() != null);
        return activity;
    }

    /** Runs the service that the app last started, as the host would, until it reports "all". Returns its intent. */
    protected Intent runStartedService() {
        final AtomicBoolean allDone = new AtomicBoolean();
        LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                allDone.compareAndSet(false, "all".equals(intent.getStringExtra("CATEGORY_NAME")));
            }
        }, new IntentFilter("event-downloaded"));
        Intent intent = shadowOf(mApp).getNextStartedService();
        Robolectric.buildService(ArticleInfoDownloaderService.class, intent).create().startCommand(0, 1);
        idleUntil(allDone::get);
        return intent;
    }
}
