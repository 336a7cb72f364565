/*
 * Keeps the remembered login in one SQLite table, named login like the database, with three TEXT
 * columns: userid, password and checkbox.
 */
package com.elrelix.iptvplayer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database extends SQLiteOpenHelper {

    /**
     * Raising VERSION runs onUpgrade, which drops and recreates the table, so any saved
     * credentials are discarded.
     */
    public static final int VERSION=2;
    public static final  String DATABASE_NAME ="login";

    public Database(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE login (userid TEXT, password TEXT, checkbox TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE " +
                "IF EXISTS login");
        onCreate(db);
    }

}
