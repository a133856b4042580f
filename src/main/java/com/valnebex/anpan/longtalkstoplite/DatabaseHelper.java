/*
 * Opens the app's SQLite database through one helper per process. getInstance creates it lazily
 * from the application context, and onCreate builds the call history table when the file is first
 * created.
 */
package com.valnebex.anpan.longtalkstoplite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database. One instance per process, built on the application context.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    static final String DB_NAME = "longtalkstop.db";
    /**
     * SQLiteOpenHelper compares this number with the version stored in the database file, and
     * calls onUpgrade when this one is higher.
     */
    static final int DB_VERSION = 1;

    private static DatabaseHelper sInstance;

    /**
     * synchronized makes sure two threads can never both see null and build two helpers on the
     * same file.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            // The application context lets the process-wide instance outlive whichever Activity or
            // Service asked for it first.
            sInstance = new DatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //通話履歴
        db.execSQL("CREATE TABLE TBL_TalkHistory (no INTEGER PRIMARY KEY, DialNumber TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
