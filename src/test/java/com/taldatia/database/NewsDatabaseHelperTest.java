/*
 * Checks how insertListToTable trims a category table to the saved-news limit. With the limit set
 * to 2 in preferences, two new items are added to two older politics rows. Only the two newest
 * rows remain, newest first. Image files go with the dropped rows unless a kept row in another
 * table still names the same thumbnail path. Older rows are written straight through
 * SQLiteDatabase.insert with only URL, date and image path.
 */
package com.taldatia.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taldatia.dialogs.DialogSettings;
import com.taldatia.parser.Item;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsDatabaseHelperTest {

    @Test
    public void insertKeepsTheNewestAndDropsSurplusRowsAndTheirUnsharedImages() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // Sets the limit the helper reads under the key saved_news_count in the DialogSettings.TAG
        // preferences.
        context.getSharedPreferences(DialogSettings.TAG, Context.MODE_PRIVATE).edit().putInt("saved_news_count", 2).commit();
        File thumbnails = new File(context.getFilesDir(), "Thumbnail");
        File banners = new File(context.getFilesDir(), "Banner");
        thumbnails.mkdirs();
        banners.mkdirs();
        // No row stores a banner path. The assertions at the end show that a banner goes or stays
        // together with the thumbnail of the same file name.
        File[] images = {new File(thumbnails, "1.png"), new File(banners, "1.png"),
                new File(thumbnails, "2.png"), new File(banners, "2.png")};
        for (File image : images) {
            image.createNewFile();
        }

        NewsDatabaseHelper helper = new NewsDatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        insertRow(db, NewsContract.TABLE_POLITICS, "old1", "2026-01-01", images[0]);
        insertRow(db, NewsContract.TABLE_POLITICS, "old2", "2026-01-02", images[2]);
        // Another category's kept row still shows the second thumbnail.
        insertRow(db, NewsContract.TABLE_ECONOMY, "other", "2026-01-05", images[2]);

        // Politics then holds old1, old2, new1 and new2. A limit of 2 keeps new2 and new1, which
        // carry the later dates, and drops both old rows. old1's thumbnail 1.png is deleted, and
        // 2.png survives through the economy row.
        helper.insertListToTable(Arrays.asList(new Item("New 1", "", "new1", "2026-02-01"),
                new Item("New 2", "", "new2", "2026-02-02")), "politics");

        List<String> kept = new ArrayList<>();
        Cursor cursor = helper.getCursorByTable("politics");
        while (cursor.moveToNext()) {
            kept.add(cursor.getString(cursor.getColumnIndexOrThrow(NewsContract.COL_NAME_NEWS_URL)));
        }
        cursor.close();
        helper.closeDatabase();
        // The cursor lists newest first, so new2 comes before new1.
        assertEquals(Arrays.asList("new2", "new1"), kept);
        assertFalse(images[0].exists());
        assertFalse(images[1].exists());
        assertTrue(images[2].exists());
        assertTrue(images[3].exists());
    }

    private static void insertRow(SQLiteDatabase db, String table, String url, String date, File thumbnail) {
        ContentValues values = new ContentValues();
        values.put(NewsContract.COL_NAME_NEWS_URL, url);
        values.put(NewsContract.COL_NAME_NEWS_DATE, date);
        values.put(NewsContract.COL_NAME_NEWS_IMAGE_PATH, thumbnail.getAbsolutePath());
        db.insert(table, null, values);
    }
}
