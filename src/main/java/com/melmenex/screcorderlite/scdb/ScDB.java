/*
 * Opens the app's SQLite file and creates the recordings table on first use and again on every
 * open, which is harmless because the create uses if not exists. MimeType column names match media
 * store audio columns, so DBAdqpter can build one set of values for both stores. Etc and the
 * top-level constants name the app's own columns, and pairs such as TIME and Etc.TIME hold the
 * same string. VERSION is 1 and onUpgrade is empty, so the helper never migrates data between
 * versions.
 */
package com.melmenex.screcorderlite.scdb;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/*
Local database of recordings, using the same column names as the media store audio table.
*/
public class ScDB extends SQLiteOpenHelper {



	public static final String DB_NAME = "sc_recorder";
	public static final int VERSION = 1;
	public static int MEMO_MAX = 1000;
	public static int TITLE_MAX = 150;
	public static final String ALBUM = "Secret Recorder Lite";
	public static final String ARTIST = "Sc Recorder Lite";
	public static final String MIME_TYPE = "audio/mp4";

	//ADD track dbname
	public static final String TABLE = "sc_table_list";

	//sc_Recorder default DB 
	public static final String SC_ID = "_id";
	/**
	 * Stores the media store uri as text; an empty string marks a row with no media store entry.
	 */
	public static final String MEDIA_URI = "_media_uri";
	public static final String LOCK = "_lock";
	public static final String TIME = "_time";
	public static final String TEXT = "_text";

	public static final String INTEGER_ETC_1 = "_integer_etc_1";
	public static final String INTEGER_ETC_2 = "_integer_etc_2";
	public static final String INTEGER_ETC_3 = "_integer_etc_3";

	/**
	 * Holds the parent folder path that DBAdqpter.FolderScan selects rows by.
	 */
	public static final String STRING_ETC_1 = "_string_etc_1";
	public static final String STRING_ETC_2 = "_string_etc_2";
	public static final String STRING_ETC_3 = "_string_etc_3";

	
	//Default Column Name in Media Table
	public static interface MimeType {
		public static final String TITLE = "title";
		public static final String ALBUM = "album";
		public static final String ARTIST = "artist";
		public static final String DISPLAY_NAME = "_display_name";
		public static final String MIME_TYPE = "mime_type";
		public static final String DATA = "_data";
		public static final String IS_RINGTONE = "is_ringtone";
		public static final String IS_MUSIC = "is_music";
		public static final String SIZE = "_size";
		public static final String DATE_ADDED = "date_added";
	}

	public static interface Etc {
		public static final String TIME = "_time";
		public static final String INTEGER_ETC_1 = "_integer_etc_1";
		public static final String INTEGER_ETC_2 = "_integer_etc_2";
		public static final String INTEGER_ETC_3 = "_integer_etc_3";
		public static final String STRING_ETC_1 = "_string_etc_1";
		public static final String STRING_ETC_2 = "_string_etc_2";
		public static final String STRING_ETC_3 = "_string_etc_3";
	}

	public ScDB(Context context) {
		super(context, DB_NAME, null, VERSION);
	}


	public ScDB(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version, DatabaseErrorHandler errorHandler) {
		super(context, name, factory, version, errorHandler);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	/**
	 * Errors are logged and not rethrown, so callers of onCreate and onOpen carry on even if the
	 * table was not made.
	 */
	public void createTable(SQLiteDatabase db) {
		// _data may not be null; _lock defaults to 0, the flag columns to 1 and the text extras to
		// empty text.
		String sql = "create table if not exists sc_table_list (" +
				"_id integer PRIMARY KEY autoincrement, " +
				"title text, " +
				"album text, " +
				"artist text, " +
				"_display_name text, " +
				"mime_type text, " +
				"_data text not null, " +
				"is_ringtone integer default 1, " +
				"is_music integer default 1, " +
				"_size integer, " +
				"date_added integer, " +
				"_time integer, " +
				"_text text default '', " +
				"_media_uri text, " +
				"_lock integer default 0, " +
				"_integer_etc_1 integer default 0, " +
				"_integer_etc_2 integer default 0, " +
				"_integer_etc_3 integer default 0, " +
				"_string_etc_1 text default '', " +
				"_string_etc_2 text default '', " +
				"_string_etc_3 text default '');";
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			Log.e("db error", e.toString());
		}

	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}


	/**
	 * createTable runs on every open, so a table dropped outside this helper is recreated before
	 * any query.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		createTable(db);
		Log.i("DB open", "onOpen");

	}
}
