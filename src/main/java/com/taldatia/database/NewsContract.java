/*
 * Names the SQLite tables and columns that make up the news store. Each category, author and
 * reserved table has the same schema. TABLES lists every table name, and NewsDatabaseHelper walks
 * that list to create all tables, to drop them on upgrade and to search them when deciding whether
 * an image file is still in use. All table names are upper case because callers upper-case the
 * category they pass before using it as a table name. The column constants are the names used in
 * the schema, in inserts, in the read-flag update and in queries. NEWS_URL is the primary key, so
 * the URL is what identifies an article within a table.
 */
package com.taldatia.database;

import android.provider.BaseColumns;

import java.util.ArrayList;

public final class NewsContract implements BaseColumns {

    /**
     * Table names are upper case because the preview activity and the helper upper-case category
     * strings before using them as table names.
     */
    public static final String TABLE_POLITICS = "POLITICS";
    public static final String TABLE_ECONOMY = "ECONOMY";
    public static final String TABLE_WORLD = "WORLD";
    public static final String TABLE_LAW = "LAW";
    public static final String TABLE_SOCIETY = "SOCIETY";
    public static final String TABLE_CULTURE = "CULTURE";
    public static final String TABLE_SPORT = "SPORT";
    public static final String TABLE_NEWS = "NEWS";
    public static final String TABLE_INTERVIEWS = "INTERVIEWS";
    public static final String TABLE_OPINIONS = "OPINIONS";
    public static final String TABLE_LETTERS = "LETTERS";
    public static final String TABLE_VIDEO = "VIDEO";
    public static final String TABLE_PHOTOS = "PHOTOS";
    public static final String TABLE_STATEMENT = "STATEMENT";

    /**
     * Like every name in TABLES, this table gets the common article schema.
     */
    public static final String TABLE_PRISON_DIARY = "PRISON_DIARY";

    public static final String TABLE_TVWEEK = "TVWEEK";
    public static final String TABLE_CARTOON_OF_WEEK = "CARTOON_OF_WEEK";
    public static final String TABLE_POLITICAL_PUZZLE = "POLITICAL_PUZZLE";
    public static final String TABLE_RETRO = "RETRO";

    // Tables for authors

    public static final String TABLE_HAYK_GEVORGYAN = "HAYK_GEVORGYAN";
    /**
     * These author tables hold articles in the same columns as the category tables.
     */
    public static final String TABLE_LUSINE_BARSEGHYAN = "LUSINE_BARSEGHYAN";
    public static final String TABLE_ANNA_ZAKHARYAN = "ANNA_ZAKHARYAN";
    public static final String TABLE_GAGIK_AGHBALYAN = "GAGIK_AGHBALYAN";
    public static final String TABLE_TATEV_KHACHATRYAN = "TATEV_KHACHATRYAN";
    public static final String TABLE_TAGUHI_HOVHANNISYAN = "TAGUHI_HOVHANNISYAN";
    public static final String TABLE_MKRTICH_KARAPETYAN = "MKRTICH_KARAPETYAN";
    public static final String TABLE_MANVEL_MANVELYAN = "MANVEL_MANVELYAN";
    public static final String TABLE_ARMEN_NIKOGHOSYAN = "ARMEN_NIKOGHOSYAN";

    /**
     * The reserved tables are listed in TABLES too, so onCreate creates them and the image check
     * also scans them.
     */
    public static final String TABLE_RESERVED1 = "TABLE_RESERVED1";
    public static final String TABLE_RESERVED2 = "TABLE_RESERVED2";
    public static final String TABLE_RESERVED3 = "TABLE_RESERVED3";
    public static final String TABLE_RESERVED4 = "TABLE_RESERVED4";

    /**
     * This list sets which tables exist and the order in which they are created. A name missing
     * here never gets a table, and a duplicate would make the second CREATE TABLE fail because the
     * table already exists. It is built with an anonymous ArrayList subclass whose initializer
     * adds each name.
     */
    public static ArrayList<String> TABLES = new ArrayList<String>() {{
        add(TABLE_POLITICS);
        add(TABLE_ECONOMY);
        add(TABLE_WORLD);
        add(TABLE_LAW);
        add(TABLE_SOCIETY);
        add(TABLE_CULTURE);
        add(TABLE_SPORT);
        add(TABLE_NEWS);
        add(TABLE_INTERVIEWS);
        add(TABLE_OPINIONS);
        add(TABLE_LETTERS);
        add(TABLE_VIDEO);
        add(TABLE_PHOTOS);
        add(TABLE_STATEMENT);

        add(TABLE_PRISON_DIARY);

        add(TABLE_TVWEEK);
        add(TABLE_CARTOON_OF_WEEK);
        add(TABLE_POLITICAL_PUZZLE);
        add(TABLE_RETRO);

        add(TABLE_HAYK_GEVORGYAN);
        add(TABLE_LUSINE_BARSEGHYAN);
        add(TABLE_ANNA_ZAKHARYAN);
        add(TABLE_GAGIK_AGHBALYAN);
        add(TABLE_TATEV_KHACHATRYAN);
        add(TABLE_TAGUHI_HOVHANNISYAN);
        add(TABLE_MKRTICH_KARAPETYAN);
        add(TABLE_MANVEL_MANVELYAN);
        add(TABLE_ARMEN_NIKOGHOSYAN);

        add(TABLE_RESERVED1);
        add(TABLE_RESERVED2);
        add(TABLE_RESERVED3);
        add(TABLE_RESERVED4);

    }};

    /**
     * NEWS_URL is the primary key of every table, so inserting a URL that is already stored is
     * ignored by insertListToTable.
     */
    public static final String COL_NAME_NEWS_URL = "NEWS_URL";
    public static final String COL_NAME_NEWS_TITLE = "TITLE";
    public static final String COL_NAME_NEWS_DESC_SHORT = "DESC_SHORT";
    public static final String COL_NAME_NEWS_DESC_LONG = "DESC_LONG";
    public static final String COL_NAME_NEWS_AUTHOR = "AUTHOR";
    /**
     * PUB_DATE is stored as TEXT and ordered as text, so newest-first ordering holds only if the
     * date strings sort chronologically.
     */
    public static final String COL_NAME_NEWS_DATE = "PUB_DATE";
    /**
     * IMAGE_PATH holds the thumbnail file path; the matching banner path is derived by replacing
     * "Thumbnail" with "Banner".
     */
    public static final String COL_NAME_NEWS_IMAGE_PATH = "IMAGE_PATH";
    public static final String COL_NAME_NEWS_MAIN_IMAGE_PATH = "MAIN_IMAGE_PATH";
    public static final String COL_NAME_NEWS_IMAGE_URL = "IMAGE_URL";
    public static final String COL_NAME_NEWS_MAIN_IMAGE_URL = "MAIN_IMAGE_URL";
    /**
     * IS_READ is an integer flag; the preview activity sets it to 1 when an article has been
     * shown.
     */
    public static final String COL_NAME_NEWS_IS_READ = "IS_READ";
    public static final String COL_NAME_NEWS_IS_FAVORITE = "IS_FAVORITE";
    public static final String COL_NAME_NEWS_RESERVED1 = "RESERVED1";
    public static final String COL_NAME_NEWS_RESERVED2 = "RESERVED2";
    public static final String COL_NAME_NEWS_RESERVED3 = "RESERVED3";
    public static final String COL_NAME_NEWS_RESERVED4 = "RESERVED4";
    public static final String COL_NAME_NEWS_RESERVED5 = "RESERVED5";

    /**
     * Empty constructor to prevent someone from instantiating the contract class.
     */
    private NewsContract() {}
}
