/*
 * Wraps the history table of the app's SQLite database. The constructor opens a writable
 * connection that is held for the object's lifetime. add inserts names inside one transaction,
 * query copies the rows into History objects, and closeDB releases the connection, after which the
 * other methods can no longer use it.
 */
package com.misavik.shopkeeper.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.misavik.shopkeeper.vo.History;

import java.util.ArrayList;
import java.util.List;

public class DataManager {
    private DatabaseHelper helper;
    private SQLiteDatabase db;

    public DataManager(Context context) {
        helper = new DatabaseHelper(context);
        db = helper.getWritableDatabase();
    }


    /**
     * add history entries
     *
     * @param history
     */
    public void add(List<History> history) {
        // All inserts share one transaction; if any insert throws, endTransaction runs without
        // setTransactionSuccessful, so every insert from this call is rolled back.
        db.beginTransaction(); //开始事务

        try {
            for (History entry : history) {
                // The null first value lets SQLite assign _id; only the name is stored, and the
                // two remaining columns are written as null.
                db.execSQL("INSERT INTO history VALUES(null, ?, ?, ?)", new Object[]{entry.name, null, null});
            }

            db.setTransactionSuccessful(); //设置事务成功完成
        } finally {
            db.endTransaction(); //结束事务
        }
    }


    /**
     * delete a row by its _id
     *
     * @param history
     */
    public void deleteByid(History history) {
        db.delete("history", "_id = ?", new String[]{String.valueOf(history._id)});
    }

    public List<History> query() {
        ArrayList<History> histories = new ArrayList<History>();
        History history = null;
        Cursor c = queryTheCursor();
        while (c.moveToNext()) {
            history = new History();
            history._id = c.getInt(c.getColumnIndex("_id"));
            history.name = c.getString(c.getColumnIndex("name"));
            histories.add(history);
        }
        c.close();
        return histories;
    }


    /**
     * query all history entries, return cursor
     *
     * @return Cursor
     */
    public Cursor queryTheCursor() {
        // The caller owns the returned cursor and must close it, as query does once every row has
        // been copied.
        return db.rawQuery("SELECT * FROM history", null);
    }

    /**
     * close database
     */
    public void closeDB() {
        db.close();
    }
}
