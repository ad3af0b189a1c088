/*
 * Drives MainActivity through the harness's startApp, which returns only once the shown fragment
 * has started the article service. The tests check the first screen and drawer, navigation by a
 * drawer click, and the settings dialog. The last test then runs the service so the chosen image
 * storage can be seen in where a thumbnail lands.
 */
package com.taldatia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.taldatia.AppHarness;
import com.taldatia.R;
import com.taldatia.database.NewsDatabaseHelper;
import com.taldatia.dialogs.DialogSettings;
import com.taldatia.drawer.CommonFragment;
import com.taldatia.drawer.NavigationDrawerTitleItem;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppHarness {

    @Test
    public void startShowsTheFirstCategoryAndTheDrawer() {
        MainActivity activity = startApp();

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof CommonFragment.PoliticsFragment);
        assertEquals("Politics", activity.getSupportActionBar().getTitle());
        // The served politics feed has two items, so the category list shows two rows.
        assertEquals(2, ((ListView) shown.getView()).getAdapter().getCount());
        ListAdapter drawer = ((ListView) activity.findViewById(R.id.left_drawer)).getAdapter();
        // Seven category rows plus the header make eight. The header row is disabled, so it cannot
        // be clicked.
        assertEquals(8, drawer.getCount());
        assertFalse(drawer.isEnabled(0));
        assertTrue(drawer.isEnabled(1));
        assertEquals("Politics", ((NavigationDrawerTitleItem) drawer.getItem(1)).getTitle());
        assertEquals("Sport", ((NavigationDrawerTitleItem) drawer.getItem(7)).getTitle());
    }

    @Test
    public void drawerClickShowsThatCategory() {
        final MainActivity activity = startApp();
        // Consumes the service start made for politics, so the later peek sees only the one made
        // after the drawer click.
        shadowOf(mApp).getNextStartedService();

        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // Row 7 is the last category: onItemClick passes 7 - 1 = 6 to showCategory, which picks
        // SportFragment.
        drawer.performItemClick(null, 7, 7);
        // The sport fragment starts its service once its feed is in, so this wait also covers the
        // committed transaction and the new title.
        idleUntil(() -> shadowOf(mApp).peekNextStartedService() != null);

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof CommonFragment.SportFragment);
        assertEquals("Sport", activity.getSupportActionBar().getTitle());
        assertEquals("sport", shadowOf(mApp).getNextStartedService().getStringExtra("CATEGORY"));
    }

    @Test
    public void settingsDialogSavesTheChoices() {
        // External storage is mounted so the image storage choice can point at
        // getExternalFilesDir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = startApp();

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // A supplier that is already true still idles the main looper once, which commits the
        // dialog's fragment transaction.
        idleUntil(() -> true);
        DialogSettings settings = (DialogSettings) activity.getSupportFragmentManager().findFragmentByTag(DialogSettings.TAG);
        Dialog dialog = settings.getDialog();
        assertTrue(dialog.isShowing());
        ((Spinner) dialog.findViewById(R.id.spinnerFontSize)).setSelection(2);
        ((Spinner) dialog.findViewById(R.id.spinnerImageQuality)).setSelection(0);
        ((Spinner) dialog.findViewById(R.id.spinnerStoredArticlesCount)).setSelection(2);
        ((Spinner) dialog.findViewById(R.id.spinnerImageStorage)).setSelection(1);
        // Idles again so the spinners' selection callbacks run and save the choices before they
        // are read back.
        idleUntil(() -> true);

        assertEquals(android.R.style.TextAppearance_Large, DialogSettings.getTextFontSize(mApp));
        assertEquals(0, DialogSettings.getImageQuality(mApp));
        assertEquals("/g/", DialogSettings.getImageQuality(mApp, true));
        assertEquals("/c/", DialogSettings.getImageQuality(mApp, false));
        // The stored-articles spinner's third entry is read back as a limit of 50 articles.
        assertEquals(50, DialogSettings.getAllowedNewsCount(mApp));

        // Runs the service so that images are downloaded with the new settings in effect.
        runStartedService();
        Cursor cursor = new NewsDatabaseHelper(mApp).getCursorByTable("politics");
        assertTrue(cursor.moveToFirst());
        // Image storage position 1 puts the thumbnail under the external files directory, not the
        // internal one.
        assertEquals(new File(mApp.getExternalFilesDir(null), "Thumbnail/101.png").getAbsolutePath(),
                cursor.getString(cursor.getColumnIndexOrThrow("IMAGE_PATH")));
        cursor.close();
    }
}
