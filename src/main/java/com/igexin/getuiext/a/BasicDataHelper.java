/*
 * Opens the app's SQLite database getuiext.db at schema version 1 and creates its download table
 * on first open. The id primary key lets ArchiverUtil's INSERT OR REPLACE overwrite a reused
 * download id.
 */
package com.igexin.getuiext.a;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The database behind GetuiExtService.basicDataHelper: one table of started downloads. */
public class BasicDataHelper extends SQLiteOpenHelper {

	public BasicDataHelper(Context context) {
		super(context, "getuiext.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE download (id INTEGER PRIMARY KEY, pkg TEXT, name TEXT, url TEXT, md5 TEXT, sha1 TEXT, type TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
