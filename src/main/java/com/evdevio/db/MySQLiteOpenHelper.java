/*
 * Creates and opens the local SQLite file holding the trouble table, whose rows carry an
 * auto-increment id, a mac text, a trouble text and a createtime integer.
 */
package com.evdevio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "evdevio.db";
    public static final int VERSION = 1;
    public static final String TROUBLE = "trouble";
    /**
     * The table and one of its columns share the name trouble, so TROUBLE and TABLE_NAME give the
     * same text in SQL.
     */
    public static final String TABLE_NAME = "trouble";
    public static final String ID = "id";
    public static final String MAC = "mac";
    public static final String CREATETIME = "createtime";

    public MySQLiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // 第一次调用数据库时执行的方法
        db.execSQL("CREATE TABLE " + TABLE_NAME + "(" +
                ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                MAC + " text , " +
                TROUBLE + " text, " +
                CREATETIME + " INTEGER " +
                ");");
    }

    /**
     * Raising VERSION makes SQLite call this on the next open, and it only logs, so the existing
     * table keeps its schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e("AndyDemo", "onUpgrade");
    }

}
