/*
 * Hooks that let a table take part in creating, upgrading and opening an SQLite database.
 */
package com.ralvinor.scale.listener;

import android.database.sqlite.SQLiteDatabase;

public interface SQLiteTableListener {
    public void onDBCreate( SQLiteDatabase db );
    public void onDBUpgrade( SQLiteDatabase db, int oldVersion, int newVersion );
    public void onDBOpen( SQLiteDatabase _Model );
}
