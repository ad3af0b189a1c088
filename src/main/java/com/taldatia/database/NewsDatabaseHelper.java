/*
 * Opens the news SQLite database and keeps every table in NewsContract.TABLES on the same schema,
 * creating them all on first open and dropping and recreating them all when the version rises.
 * insertListToTable adds downloaded items while ignoring URLs that are already stored. It then
 * trims the table to the count allowed in settings, deleting the oldest rows and their image files
 * unless the thumbnail path is still among the kept rows of any table. getCursorByTable returns
 * all rows of a table, newest first, for display. The Context is kept so the allowed count can be
 * read from DialogSettings.
 */
package com.taldatia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.taldatia.dialogs.DialogSettings;
import com.taldatia.parser.Item;

import java.io.File;
import java.util.List;

public class NewsDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = NewsDatabaseHelper.class.getSimpleName();

    /**
     * Raising this number makes onUpgrade drop and recreate every table, which loses all stored
     * rows.
     */
    private static int DATABASE_VERSION = 1;
    private static String DATABASE_NAME = "News.db";

    /**
     * The first placeholder is the table and the second the ordering column, always PUB_DATE here.
     */
    private final String QUERY_SELECT_FROM_TABLE_DESC = "SELECT * FROM %s ORDER BY %s DESC";

    private static final String TEXT_TYPE = " TEXT";
    private static final String INT_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";

    /**
     * The _id column is a plain integer, not a key; uniqueness comes only from the NEWS_URL
     * primary key. RESERVED4 and RESERVED5 are integers, while the other reserved columns are
     * text.
     */
    private static final String SQL_CREATE_COMMON_TABLE =
            "CREATE TABLE %s (" +
                    "_id INTEGER,"          +
                    NewsContract.COL_NAME_NEWS_URL + TEXT_TYPE + COMMA_SEP +
                    NewsContract.COL_NAME_NEWS_TITLE + TEXT_TYPE + COMMA_SEP +
                    NewsContract.COL_NAME_NEWS_DESC_SHORT  + TEXT_TYPE + COMMA_SEP +
                    NewsContract.COL_NAME_NEWS_DESC_LONG + TEXT_TYPE + COMMA_SEP +
                    NewsContract.COL_NAME_NEWS_AUTHOR + TEXT_TYPE + COMMA_SEP +
                    NewsContract.COL_NAME_NEWS_DATE + TEXT_TYPE + COMMA_SEP +
                    NewsContract.COL_NAME_NEWS_IMAGE_URL + TEXT_TYPE + COMMA_SEP +
                    NewsContract.COL_NAME_NEWS_IMAGE_PATH + TEXT_TYPE + COMMA_SEP +
                    NewsContract.COL_NAME_NEWS_MAIN_IMAGE_PATH + TEXT_TYPE + COMMA_SEP +
                    NewsContract.COL_NAME_NEWS_MAIN_IMAGE_URL + TEXT_TYPE + COMMA_SEP +
                    NewsContract.COL_NAME_NEWS_IS_READ + INT_TYPE + COMMA_SEP +
                    NewsContract.COL_NAME_NEWS_IS_FAVORITE + INT_TYPE + COMMA_SEP +
                    NewsContract.COL_NAME_NEWS_RESERVED1 + TEXT_TYPE + COMMA_SEP +
                    NewsContract.COL_NAME_NEWS_RESERVED2 + TEXT_TYPE + COMMA_SEP +
                    NewsContract.COL_NAME_NEWS_RESERVED3 + TEXT_TYPE + COMMA_SEP +
                    NewsContract.COL_NAME_NEWS_RESERVED4 + INT_TYPE  + COMMA_SEP +
                    NewsContract.COL_NAME_NEWS_RESERVED5 + INT_TYPE  + COMMA_SEP +

                    String.format("PRIMARY KEY(%s)", NewsContract.COL_NAME_NEWS_URL) + " )";

    private static final String SQL_DELETE_COMMON_TABLE =
            "DROP TABLE IF EXISTS %s";

    /**
     * Used only to read the allowed article count from settings.
     */
    private final Context mContext;

    public NewsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates one table for each name in TABLES using the common schema.
        for(String table : NewsContract.TABLES) {
            db.execSQL(String.format(SQL_CREATE_COMMON_TABLE, table));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops every table before recreating it, so no data survives an upgrade.
        for(String table : NewsContract.TABLES) {
            db.execSQL(String.format(SQL_DELETE_COMMON_TABLE, table));
        }
        onCreate(db);
    }

    /**
     * Inserts the new rows, then trims the table to the allowed count, deleting the oldest rows
     * and their image files. The helper stays open, since the list that shares it reads from it
     * on the main thread meanwhile.
     */
    public void insertListToTable(List<Item> list, String table) {
        SQLiteDatabase db = getWritableDatabase();
        for(Item item : list) {
            ContentValues values = new ContentValues();
            values.put(NewsContract.COL_NAME_NEWS_URL, item.url);
            values.put(NewsContract.COL_NAME_NEWS_TITLE, item.title);
            values.put(NewsContract.COL_NAME_NEWS_DESC_SHORT, item.descShort);
            values.put(NewsContract.COL_NAME_NEWS_DATE, item.pubDate);
            // With CONFLICT_IGNORE, an article that is already stored keeps its existing row,
            // including its read flag and image paths; only the URL, title, short description and
            // date are ever written here.
            db.insertWithOnConflict(table.toUpperCase(), null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
        // Rows come back newest first, so the rows past the allowed count are the oldest.
        String selectAllQuery = String.format(QUERY_SELECT_FROM_TABLE_DESC, table.toUpperCase(), NewsContract.COL_NAME_NEWS_DATE);
        Cursor cursor = db.rawQuery(selectAllQuery, null);

        int maximumAllowedNewsCount = DialogSettings.getAllowedNewsCount(mContext);
        // check if we need to delete some records
        int currentNewsCount = cursor.getCount();
        if(currentNewsCount > maximumAllowedNewsCount) {
            // This positions the cursor on the last kept row, so the loop starts with the first
            // row to remove. For example, with 20 allowed and 25 stored, the cursor moves to
            // position 19 and rows 20 to 24 are deleted, five in all. With 0 allowed it starts
            // before the first row and removes every row.
            cursor.moveToPosition(maximumAllowedNewsCount-1);
            while (cursor.moveToNext()) {
                String url = cursor.getString(cursor.getColumnIndex(NewsContract.COL_NAME_NEWS_URL));
                String imgBanner = "";
                String imgThumbnail = cursor.getString(cursor.getColumnIndex(NewsContract.COL_NAME_NEWS_IMAGE_PATH));
                if (imgThumbnail != null && !imgThumbnail.isEmpty()) {
                    // A banner path is derived only when a thumbnail path exists; otherwise it
                    // stays empty and no banner file is deleted.
                    imgBanner = imgThumbnail.replace("Thumbnail", "Banner");
                }
                // SQLite table names ignore case, so the name without upper-casing reaches the
                // same table as the insert above.
                db.delete(table, NewsContract.COL_NAME_NEWS_URL + " = ?", new String[] { String.valueOf(url) });

                // The row is deleted before this check, so it does not count itself. Files are
                // kept if any table's newest rows still reference the thumbnail. A null or empty
                // thumbnail path makes the check return false, and the empty-path checks below
                // then skip both file deletes.
                if (!isImageUsedByOtherTables(db, imgThumbnail)) {
                    if (imgThumbnail != null && !imgThumbnail.isEmpty()) {
                        new File(imgThumbnail).delete();
                    }
                    if (imgBanner != null && !imgBanner.isEmpty()) {
                        new File(imgBanner).delete();
                    }
                }
            }
        }

        // Only the cursor is closed; the database stays open, as the method comment explains.
        cursor.close();
    }


    /**
     * Checks if provided image path used somewhere else too
     * @param db SQLiteDatabase instance which should check data
     * @param imagePath Image path which should come from DB
     * @return True if image used by other tables too, false otherwise
     */
    boolean isImageUsedByOtherTables(SQLiteDatabase db, String imagePath) {
        // Returns false without querying when there is no context, database or path.
        if(mContext == null || db == null || imagePath == null || imagePath.isEmpty()) return false;

        // Scans every table, including the one being trimmed, and returns at the first match.
        for(String category : NewsContract.TABLES) {
            int count = 0;
            // Only each table's newest rows, up to the allowed count, are compared, so a path
            // referenced only by rows past that limit counts as unused.
            Cursor cursorTable = db.rawQuery(String.format(
                    "SELECT IMAGE_PATH FROM %s ORDER BY PUB_DATE DESC LIMIT %d",
                    category, DialogSettings.getAllowedNewsCount(mContext)), null);
            while(cursorTable.moveToNext()) {
                String storedImagePath = cursorTable.getString(0);
                // Rows without an image path are skipped rather than compared.
                if(storedImagePath == null) continue;
                if(storedImagePath.equals(imagePath)) count++;
            }
            cursorTable.close();

            if(count > 0) return true;
        }

        return false;
    }

    public SQLiteDatabase openDatabase() {
        // Returns the helper's shared writable database, opening it on first use.
        return getWritableDatabase();
    }

    public void closeDatabase() {
        // Closes the database this helper has opened.
        close();
    }

    public Cursor getCursorByTable(String table) {
        // Returns every row of the table with no limit, newest first; the caller owns the cursor
        // and must close it.
        String selectAllQuery = String.format(QUERY_SELECT_FROM_TABLE_DESC, table.toUpperCase(), NewsContract.COL_NAME_NEWS_DATE);
        SQLiteDatabase db = openDatabase();
        return db.rawQuery(selectAllQuery, null);
    }
}
