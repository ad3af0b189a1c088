package com.taldatia;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatia.activities.MainActivity;
import com.taldatia.downloaders.ArticleInfoDownloaderService;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app on the news site's stand-in (stubs/site) with Robolectric as the host, and prints
 * what the launcher screen shows. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppHarness {

    @Test
    public void start() {
        MainActivity activity = startApp();

        final AtomicBoolean allDone = new AtomicBoolean();
        LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                allDone.compareAndSet(false, "all".equals(intent.getStringExtra("CATEGORY_NAME")));
            }
        }, new IntentFilter("event-downloaded"));
        Intent serviceIntent = shadowOf(mApp).getNextStartedService();
        Robolectric.buildService(ArticleInfoDownloaderService.class, serviceIntent).create().startCommand(0, 1);
        idleUntil(allDone::get);

        System.out.println(activity.getSupportActionBar().getTitle());
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView info = (TextView) adapter.getView(i, null, list).findViewById(R.id.tvNewsInfo);
            System.out.println("- " + info.getText());
        }
    }
}
