// Stands in for com.cmsIPCamNat.WebCamViewer.database.WebCamCamerasDb from the camera vendor's
// viewer app, which is not in this repository or on Maven Central. Only the members this project
// uses: the alarm record table, its deletion and its listing.
package com.cmsIPCamNat.WebCamViewer.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class WebCamCamerasDb extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME = "webcam_cameras.db";
	private static final int DATABASE_VERSION = 1;

	public static final String TABLE_ALM_INFO = "alminfo";
	private static final String KEY_ROWID = "_id";

	public WebCamCamerasDb(Context ctx)
	{
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE " + TABLE_ALM_INFO + " (" + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	/**
	 * Deletes the row with this _id from table; true if a row was deleted.
	 */
	public boolean deleteRow(long rowId, String table)
	{
		return getWritableDatabase().delete(table, KEY_ROWID + "=?", new String[] { String.valueOf(rowId) }) > 0;
	}

	/**
	 * All alarm records, oldest first.
	 */
	public ArrayList<AlminfoRow> fetchAllAlminfoRow()
	{
		ArrayList<AlminfoRow> rows = new ArrayList<AlminfoRow>();
		Cursor c = getReadableDatabase().query(TABLE_ALM_INFO, new String[] { KEY_ROWID }, null, null, null, null, KEY_ROWID);
		try
		{
			while(c.moveToNext())
			{
				AlminfoRow row = new AlminfoRow();
				row._id = c.getLong(0);
				rows.add(row);
			}
		}
		finally
		{
			c.close();
		}
		return rows;
	}
}
