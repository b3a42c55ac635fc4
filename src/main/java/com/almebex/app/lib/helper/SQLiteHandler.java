/*
 * Keeps a customer's identity in a one-table SQLite database whose file name the caller picks.
 * addUser inserts a row, getUserDetails reads the first row the query returns into a map, and
 * deleteUsers empties the table.
 */
package com.almebex.app.lib.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * Local database holding the signed-in customer's record.
 */
public class SQLiteHandler extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_USER = "user";

    public SQLiteHandler(Context context, String dbName) {
        super(context, dbName, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_USER + " (id INTEGER PRIMARY KEY, customer_id TEXT, name TEXT, email TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade keeps no data: the table is dropped and recreated empty, so any stored
        // customer is lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        onCreate(db);
    }

    /** The stored customer as customerId, customerName and customerEmail; empty when nobody is signed in. */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        SQLiteDatabase db = getReadableDatabase();
        // With no rows, moveToFirst returns false and the map stays empty.
        Cursor cursor = db.rawQuery("SELECT customer_id, name, email FROM " + TABLE_USER, null);
        if (cursor.moveToFirst()) {
            user.put("customerId", cursor.getString(0));
            user.put("customerName", cursor.getString(1));
            user.put("customerEmail", cursor.getString(2));
        }
        cursor.close();
        return user;
    }

    /** Stores the signed-in customer; getUserDetails reads it back. */
    public void addUser(String customerId, String name, String email) {
        ContentValues values = new ContentValues();
        values.put("customer_id", customerId);
        values.put("name", name);
        values.put("email", email);
        // id is INTEGER PRIMARY KEY, so SQLite assigns it; each call adds a new row rather than
        // replacing an existing one.
        getWritableDatabase().insert(TABLE_USER, null, values);
    }

    public void deleteUsers() {
        // A null where clause deletes every row.
        getWritableDatabase().delete(TABLE_USER, null, null);
    }
}
