package com.ralvinor.scale.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralvinor.scale.listener.SQLiteTableListener;

import java.util.ArrayList;

/**
 * Opens the single app database and forwards create, upgrade and open to every registered table
 * listener.
 */
public class SQLiteDatabaseHelper extends SQLiteOpenHelper
{

	/**
	 * Raising this makes onUpgrade run for each table on the next open.
	 */
	private static final int database_VERSION = 3; //increase this each time change table structure
	private static final String database_NAME = "Glance_profile"; //files will be named after this

	private SQLiteDatabase db = null; // a database reference
	private ArrayList<SQLiteTableListener> mSQLiteTableListeners = new ArrayList<SQLiteTableListener>(); //lists of all database listener

	public SQLiteDatabaseHelper(Context context)
	{
		super(context, database_NAME, null, database_VERSION);
	}

	public void onCreate(SQLiteDatabase oDb)
	{
		synchronized(this)
		{
			for( SQLiteTableListener sqlLite : mSQLiteTableListeners )
			{
				sqlLite.onDBCreate(oDb);
			}
		}
	}

	public void onUpgrade(SQLiteDatabase oDb, int iOldV, int iNewV)
	{
		synchronized(this)
		{
			// Inform all listeners what happened on the database
			for( SQLiteTableListener sqlLite : mSQLiteTableListeners )
			{
				sqlLite.onDBUpgrade(oDb, iOldV, iNewV);
			}
		}
	}

	public void onOpen(SQLiteDatabase oDb)
	{
		super.onOpen(oDb);

		synchronized(this)
		{
			//Inform all listeners that the database is ready to use
			for( SQLiteTableListener sqlLite : mSQLiteTableListeners )
			{
				sqlLite.onDBOpen(oDb);
			}
		}
	}

	/**
	 * Tables must be registered before the database is first opened. A table added later misses
	 * onCreate/onUpgrade and is not told about an open that already happened.
	 */
	public void insertSQLiteTable( SQLiteTableListener sqlLite )
	{
		// add objects for listeners (tables)
		mSQLiteTableListeners.add(sqlLite);
	}
}
