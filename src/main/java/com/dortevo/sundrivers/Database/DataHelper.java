/*
 * Keeps the local SQLite store at version 1 and creates the user and contacts tables on first
 * open. onUpgrade does nothing, so a version change leaves the tables as they are. Screens read
 * the registered customer through getUser, ordered by id, and use the row counts to tell whether
 * anyone has registered.
 */
package com.dortevo.sundrivers.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The registered customer (user table: id, userid, email, password, mobile, name, referralCode, in
 * that order, as the screens read them by index) and the saved contacts.
 */
public class DataHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "sundrivers.db";
    private static final String TABLE_USER = "user";
    private static final String TABLE_CONTACTS = "contacts";

    public DataHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Callers read by column index, so this order is relied on; getString(1) is userid.
        db.execSQL("CREATE TABLE " + TABLE_USER + " (id INTEGER PRIMARY KEY AUTOINCREMENT, userid TEXT, email TEXT,"
                + " password TEXT, mobile TEXT, name TEXT, referralCode TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_CONTACTS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, mobile TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void adduser(Context context, String userid, String email, String password, String mobile, String name, String referralCode) {
        ContentValues values = new ContentValues();
        values.put("userid", userid);
        values.put("email", email);
        values.put("password", password);
        values.put("mobile", mobile);
        values.put("name", name);
        values.put("referralCode", referralCode);
        // Each call inserts a new row and none replaces an existing user, so the first row of
        // getUser, which is ordered by id, is the oldest registration.
        getWritableDatabase().insert(TABLE_USER, null, values);
    }

    public Cursor getUser() {
        return getReadableDatabase().query(TABLE_USER, null, null, null, null, null, "id");
    }

    /**
     * Runs the same query as getUser.
     */
    public Cursor getuser() {
        return getUser();
    }

    public int getUserCount() {
        // queryNumEntries returns a long, which is narrowed to int here. SplashActivity treats any
        // count above zero as registered.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_USER);
    }

    public int getContactListsCount() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_CONTACTS);
    }
}
