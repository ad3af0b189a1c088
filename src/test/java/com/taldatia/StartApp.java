package com.taldatia;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatia.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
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
        runStartedService();

        System.out.println(activity.getSupportActionBar().getTitle());
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView info = (TextView) adapter.getView(i, null, list).findViewById(R.id.tvNewsInfo);
            System.out.println("- " + info.getText());
        }
    }
}
