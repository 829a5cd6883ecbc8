/*
 * Stores fault records per device address in the trouble table and reads back the newest ones.
 * Each call opens the database through the helper and closes it before returning, so no connection
 * stays open between calls.
 */
package com.evdevio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evdevio.MyApplication;
import com.evdevio.bean.Trouble;

import java.util.ArrayList;
import java.util.List;

public class TroubleDao {

    MySQLiteOpenHelper dbHelper;

    public TroubleDao(Context context) {
        dbHelper = new MySQLiteOpenHelper(MyApplication.getInstance());
    }

    public void addTrouble(Trouble trouble) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("mac", trouble.getMac());
        contentValues.put("trouble", trouble.getTrouble());
        // createtime is the insert moment in epoch milliseconds, which getTroubles sorts on to put
        // the newest rows first.
        contentValues.put("createtime", System.currentTimeMillis());
        writableDatabase.insert("trouble", null, contentValues);
        writableDatabase.close();
    }

    public List<Trouble> getTroubles(String mac, int count) {
        List<Trouble> troubles = new ArrayList<>();
        // A null mac yields an empty list without opening the database.
        if (mac == null) {
            return troubles;
        }
        SQLiteDatabase read = dbHelper.getReadableDatabase();
        // count is appended as text: with count 5 the clause reads limit 0,5 and returns the five
        // newest rows for that mac, and with 0 it returns none.
        Cursor cursor = read.rawQuery("select * from trouble where mac=? order by createtime desc limit 0," + count, new String[]{mac});
        while (cursor.moveToNext()) {
            Trouble trouble = new Trouble();
            trouble.setMac(cursor.getString(cursor.getColumnIndex("mac")));
            trouble.setTrouble(cursor.getString(cursor.getColumnIndex("trouble")));
            trouble.setTime(cursor.getLong(cursor.getColumnIndex("createtime")));
            troubles.add(trouble);
        }
        cursor.close();
        read.close();
        return troubles;
    }

}
