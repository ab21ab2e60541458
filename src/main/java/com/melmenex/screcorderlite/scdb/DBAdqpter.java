/*
 * Keeps a local SQLite table of recording files in step with a folder on disk and with the Android
 * media store audio table. Each row holds a file's path, display name, parent folder in
 * _string_etc_1, duration, lock flag and the media store uri it was registered under, where an
 * empty uri marks a row with no media store entry. Nearly every public method calls open() first,
 * which reopens the shared db handle if close() or the system shut it, so callers may close
 * between uses. Scanning drops rows for files that are gone, inserts rows for new files through
 * DBSave and collapses duplicate rows. Deletes remove the media store entry before the local row.
 */
package com.melmenex.screcorderlite.scdb;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class DBAdqpter {
	/**
	 * Shared handle used by every query here; null after close() until open() runs again.
	 */
	private SQLiteDatabase db;
	private SQLiteOpenHelper soh;
	private Context con;
	/**
	 * Counts files DBSave could not build values for; reset to zero by scan and FolderScan and
	 * returned by both.
	 */
	public int error_file_count = 0;

	public DBAdqpter(Context con) {
		this.con = con;
		this.soh = new ScDB(con);
		// db is still null at this point, so close() does nothing and a writable handle is taken
		// straight away.
		this.close();
		db = this.soh.getWritableDatabase();
	}

	public void close() {
		if (db != null && db.isOpen()) {
			db.close();
			db = null;
		}
	}

	/**
	 * Writes the parent folder of each row's _data path into _string_etc_1, the column FolderScan
	 * selects by; for example /sdcard/rec/a.mp4 stores /sdcard/rec.
	 */
	public void updateDBCODE_34() {
		open();
		Cursor c = db.query(ScDB.TABLE, null, null, null, null, null, null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			File f = new File(String.valueOf(c.getString(c.getColumnIndex(ScDB.MimeType.DATA))));
			File f_parent = f.getParentFile();
			String file_path = f_parent.getAbsolutePath();
			setValues(c.getString(c.getColumnIndex(ScDB.SC_ID)), ScDB.STRING_ETC_1, file_path);
			c.moveToNext();
		}
		c.close();
	}

	public boolean isOpen() {
		return db != null && db.isOpen();
	}

	/**
	 * Walks every row comparing _display_name exactly and stops at the first match; String.valueOf
	 * turns a null column into the text "null" before the compare.
	 */
	public boolean existFile(String display_name) {
		boolean exist = false;
		open();
		Cursor c = db.query(ScDB.TABLE, null, null, null, null, null, null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			String dis_play_name = String.valueOf(c.getString(c.getColumnIndex(ScDB.MimeType.DISPLAY_NAME)));
			if (dis_play_name.equals(display_name)) {
				exist = true;
				break;
			}
			c.moveToNext();
		}
		c.close();
		return exist;
	}

	/**
	 * Looks up the media store audio table by the file's absolute path in _data. A new entry is
	 * inserted only when none is found; otherwise the uri is built from the found row's _id
	 * appended to the external content uri, as in .../audio/media/42.
	 */
	public Uri audioDBSave(File file) {
		Uri uri = null;
		String sdCard = file.getAbsolutePath();
		String[] selectionArgs = new String[]{sdCard};

		Cursor c = con.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, ScDB.MimeType.DATA.toString() + "=?", selectionArgs, null);
		c.moveToFirst();
		if (c.getCount() == 0) {
			ContentValues con_values = getContentValuesContentResolver(file);
			uri = con.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, con_values);
		} else {
			uri = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString() + "/" + c.getString(c.getColumnIndex(ScDB.SC_ID)));
		}
		c.close();
		return uri;
	}

	/**
	 * Title and display name are the file name; album, artist and mime type come from ScDB
	 * constants. When the password_key preference is true the entry is flagged as neither ringtone
	 * nor music, otherwise as both.
	 */
	public ContentValues getContentValuesContentResolver(File file) {
		String fileName = file.getName();
		ContentValues con_values = new ContentValues();
		con_values.put(ScDB.MimeType.TITLE, fileName);
		con_values.put(ScDB.MimeType.ALBUM, ScDB.ALBUM);
		con_values.put(ScDB.MimeType.ARTIST, ScDB.ARTIST);
		con_values.put(ScDB.MimeType.DISPLAY_NAME, fileName);
		SharedPreferences sp = con.getSharedPreferences("Sc_Recorder", Context.MODE_MULTI_PROCESS);
		boolean pw_use = sp.getBoolean("password_key", false);
		if (!pw_use) {
			con_values.put(ScDB.MimeType.IS_RINGTONE, 1);
			con_values.put(ScDB.MimeType.IS_MUSIC, 1);
		} else {
			con_values.put(ScDB.MimeType.IS_RINGTONE, 0);
			con_values.put(ScDB.MimeType.IS_MUSIC, 0);
		}
		con_values.put(ScDB.MimeType.SIZE, file.length());
		con_values.put(ScDB.MimeType.MIME_TYPE, ScDB.MIME_TYPE);
		con_values.put(ScDB.MimeType.DATA, file.getAbsolutePath());
		return con_values;
	}

	/**
	 * Brings the table in line with the folder, then asks the media scanner to rescan path through
	 * a broadcast, and returns the error count of this run only.
	 */
	public int scan(String[] file_name, String file_path, String path) {
		error_file_count = 0;
		FolderScan(file_name, file_path);
		con.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
		return error_file_count;
	}

	/**
	 * file_name holds the names now present in folder file_path. The first pass deletes every row
	 * of that folder whose display name is not in the list, along with its media store entry. The
	 * second pass gathers, for each name, its matching rows oldest first and then inserts, keeps
	 * or trims them.
	 */
	public int FolderScan(String[] file_name, String file_path) {
		open();
		error_file_count = 0;
		ContentValues cValues;
		String dis_play_name;
		ArrayList<ContentValues> list = new ArrayList<ContentValues>();
		boolean exist = false;
		// Oldest date_added first, so the row kept among duplicates is the earliest one.
		String orderBy_p = ScDB.MimeType.DATE_ADDED + " asc";
		Cursor c = db.query(ScDB.TABLE, null, ScDB.Etc.STRING_ETC_1 + "=?", new String[]{file_path}, null, null, orderBy_p);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			dis_play_name = c.getString(c.getColumnIndex(ScDB.MimeType.DISPLAY_NAME));
			for (int i = 0; i < file_name.length; i++) {
				if (dis_play_name.equals(file_name[i])) {
					exist = true;
				}
			}
			if (!exist) {
				// close is false so the loop's own cursor stays open for the next row.
				deleteUseCursor(c, true, false);
			}
			// Reset for each row, otherwise one match would protect every later row from deletion.
			exist = false;
			c.moveToNext();
		}
		c.close();
		// Queried again so rows removed in the first pass are not matched in the second.
		c = db.query(ScDB.TABLE, null, ScDB.Etc.STRING_ETC_1 + "=?", new String[]{file_path}, null, null, orderBy_p);
		// The cursor is rewound for each name, so each name is checked against every row.
		for (int i = 0; i < file_name.length; i++) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				dis_play_name = c.getString(c.getColumnIndex(ScDB.MimeType.DISPLAY_NAME));
				if (dis_play_name.equals(file_name[i])) {
					cValues = new ContentValues();
					cValues.put(ScDB.SC_ID, c.getString(c.getColumnIndex(ScDB.SC_ID)));
					cValues.put(ScDB.MEDIA_URI, c.getString(c.getColumnIndex(ScDB.MEDIA_URI)));
					list.add(cValues);
				}
				c.moveToNext();
			}
			// No row for this name means a new file, saved through DBSave with a null uri, which
			// also registers it in the media store. More than one row keeps the first and deletes
			// the rest with their entries; for example three rows for a.mp4 leave one and delete
			// two.
			if (list.size() == 0) {
				File file = new File(file_path + "/" + file_name[i]);
				DBSave(file, null);
			} else if (list.size() > 1) {
				list.remove(0);
				deleteContentValues(list, true);
			}
			// The list is shared across names and must be emptied before the next one.
			if (list.size() != 0) {
				list.clear();
			}
		}
		c.close();
		return error_file_count;
	}


	/**
	 * Returns id, path and display name of the oldest unlocked row (_lock 0, date_added
	 * ascending), or three empty strings when there is none.
	 */
	public String[] getLastId() {
		open();
		Cursor c = db.query(ScDB.TABLE, new String[]{ScDB.SC_ID, ScDB.MimeType.DATA, ScDB.MimeType.DISPLAY_NAME}, ScDB.LOCK + "=?", new String[]{"0"}, null, null, ScDB.MimeType.DATE_ADDED + " asc");
		c.moveToFirst();
		String[] re = {"", "", ""};
		if (c.getCount() > 0) {
			re = new String[]{
					c.getString(c.getColumnIndex(ScDB.SC_ID)),
					c.getString(c.getColumnIndex(ScDB.MimeType.DATA)),
					c.getString(c.getColumnIndex(ScDB.MimeType.DISPLAY_NAME))};

		}

		c.close();
		return re;
	}

	/**
	 * Does nothing while the handle is open. Otherwise, with soh already set by the constructor, a
	 * new ScDB helper is made and a writable handle taken from it.
	 */
	public void open() {
		if (db == null) {
			if (soh != null) {
				soh = new ScDB(con);
			}
			db = soh.getWritableDatabase();
		} else if (!db.isOpen()) {
			if (soh != null) {
				soh = new ScDB(con);
			}
			db = soh.getWritableDatabase();
		}
	}

	/**
	 * Reads one column of the row with this _id; the row must exist, as the cursor is read after
	 * moveToFirst with no count check.
	 */
	public String getValuse(String id, String value_name) {
		open();
		Cursor c = db.query(ScDB.TABLE, new String[]{value_name}, ScDB.SC_ID + "=?", new String[]{id}, null, null, null);
		c.moveToFirst();
		String re = c.getString(c.getColumnIndex(value_name));
		c.close();
		return re;
	}

	/**
	 * sort supplies the single bind value for column_name=?; returns the _id of the first match,
	 * or an empty string when nothing matches.
	 */
	public String getId(String column_name, String[] sort) {
		open();
		String re = "";
		Cursor c = db.query(ScDB.TABLE, null, column_name + "=?", sort, null, null, null);
		c.moveToFirst();
		if (c.getCount() == 0) {
			re = "";
		} else {
			re = c.getString(c.getColumnIndex(ScDB.SC_ID));
		}
		c.close();
		return re;
	}

	/**
	 * Returns the number of rows changed, 0 when no row has this id.
	 */
	public int setValues(String id, String column_name, String str) {
		open();
		ContentValues values = new ContentValues();
		values.put(column_name, str);
		int re = db
				.update(ScDB.TABLE, values, ScDB.SC_ID + "=?", new String[]{id});
		return re;
	}

	/**
	 * For each id the whole table is scanned from the top, so the returned values follow the order
	 * of id rather than table order.
	 */
	public ArrayList<String> getArrayList(long[] id, String name) {
		open();
		ArrayList<String> names = new ArrayList<String>();
		Cursor c = db.query(ScDB.TABLE, null, null, null, null, null, null);
		for (int i = 0; i < id.length; i++) {
			boolean boo = true;
			c.moveToFirst();
			String display = String.valueOf(id[i]);
			do {
				String db_d = c
						.getString(c.getColumnIndex(ScDB.SC_ID));
				if (display.equals(db_d)) {
					names.add(c
							.getString(c.getColumnIndex(name)));
					boo = false;
				}
			} while (c.moveToNext() || boo);
		}
		c.close();
		return names;

	}

	/**
	 * Sets is_ringtone and is_music to 1 on the media store entry of every row that has one; rows
	 * with an empty uri are skipped.
	 */
	public void insetAudioResolverDB() {
		open();
		ContentValues media_contentvalues = new ContentValues();
		media_contentvalues.put(ScDB.MimeType.IS_RINGTONE, 1);
		media_contentvalues.put(ScDB.MimeType.IS_MUSIC, 1);
		Cursor c = db.query(ScDB.TABLE, null, null, null, null, null, null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			String uri_string = c.getString(c
					.getColumnIndex(ScDB.MEDIA_URI));
			if (!uri_string.equals("")) {
				Uri mediaUri = Uri.parse((uri_string));
				con.getContentResolver().update(mediaUri,
						media_contentvalues, null, null);
			}
			c.moveToNext();
		}
		c.close();
	}

	/**
	 * Same walk as insetAudioResolverDB, but clears both flags to 0.
	 */
	public void deleteResolverAudioDB() {
		open();
		ContentValues media_contentvalues = new ContentValues();
		media_contentvalues.put(ScDB.MimeType.IS_RINGTONE, 0);
		media_contentvalues.put(ScDB.MimeType.IS_MUSIC, 0);
		Cursor c = db.query(ScDB.TABLE, null, null, null, null, null, null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			String uri_string = c.getString(c
					.getColumnIndex(ScDB.MEDIA_URI));
			if (!uri_string.equals("")) {
				Uri mediaUri = Uri.parse((uri_string));
				con.getContentResolver().update(mediaUri,
						media_contentvalues, null, null);
			}
			c.moveToNext();
		}
		c.close();
	}

	/**
	 * Title is copied from the new display name in values, which is changed in place, before the
	 * same values go to the media store entry, if any, and then to the local row. The row with
	 * this id must exist.
	 */
	public int changName(String id, ContentValues values, String old_name) {
		open();

		Cursor c = db.query(ScDB.TABLE, null, ScDB.SC_ID + "=?", new String[]{id}, null, null, null);
		c.moveToFirst();
		values.put(ScDB.MimeType.TITLE, values.getAsString(ScDB.MimeType.DISPLAY_NAME));
		if (!c.getString(c.getColumnIndex(ScDB.MEDIA_URI)).equals("")) {
			Uri mediaUri = Uri.parse(c.getString(c.getColumnIndex(ScDB.MEDIA_URI)));
			con.getContentResolver().update(mediaUri, values, null, null);
		}
		int re = db.update(ScDB.TABLE, values, ScDB.SC_ID + "=?", new String[]{id});
		c.close();
		return re;
	}

	/**
	 * Flips _lock between 0 and 1 and returns the new value; any stored value other than "0"
	 * becomes 0.
	 */
	public int setLock(String String_id) {
		open();
		int lock = 0;
		Cursor c = db.query(ScDB.TABLE, null, ScDB.SC_ID + "=?", new String[]{String_id}, null, null, null);
		c.moveToFirst();
		ContentValues values = new ContentValues();
		if (c.getString(
				c.getColumnIndex(ScDB.LOCK)).equals("0")) {
			values.put(ScDB.LOCK, 1);
			db.update(ScDB.TABLE, values, ScDB.SC_ID + "=?", new String[]{String_id});
			lock = 1;
		} else {
			values.put(ScDB.LOCK, 0);
			db.update(ScDB.TABLE, values, ScDB.SC_ID + "=?", new String[]{String_id});
		}
		c.close();
		return lock;
	}

	/**
	 * file_name is parsed as the media store uri to delete, and empty means there is none; the
	 * local row is deleted either way.
	 */
	public int deleteUseString(String sc_id, String file_name, boolean delete_resolver) {
		open();
		if (delete_resolver) {
			if (!file_name.equals("")) {
				Uri mediaUri = Uri.parse(file_name);
				con.getContentResolver().delete(mediaUri, null, null);

			}
		}
		int re = db.delete(ScDB.TABLE, ScDB.SC_ID + "=?",
				new String[]{sc_id});
		return re;
	}

	/**
	 * Each item needs SC_ID and MEDIA_URI keys, as FolderScan builds them. The count returned is
	 * items processed, not rows actually removed.
	 */
	public int deleteContentValues(ArrayList<ContentValues> list, boolean delete_resolver) {
		open();
		int re = 0;
		for (int i = 0; i < list.size(); i++) {
			if (delete_resolver) {
				if (!list.get(i).getAsString(ScDB.MEDIA_URI).equals("")) {
					Uri mediaUri = Uri.parse(list.get(i).getAsString(ScDB.MEDIA_URI));
					con.getContentResolver().delete(mediaUri, null, null);
				}
			}
			db.delete(ScDB.TABLE, ScDB.SC_ID + "=?", new String[]{list.get(i).getAsString(ScDB.SC_ID)});
			re++;
		}
		return re;
	}

	/**
	 * Touches only the media store: sc_id names the column compared against strs, and the local
	 * table is left as is.
	 */
	public void deleteContentResolver(String sc_id, String[] strs) {
		con.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, sc_id + "=?", strs);
	}

	/**
	 * Uses the row the cursor is positioned on; the caller keeps ownership of the cursor unless
	 * close is true.
	 */
	public int deleteUseCursor(Cursor c, boolean delete_resolver, boolean close) {
		open();
		String sc_id = c.getString(c.getColumnIndex(ScDB.SC_ID));
		if (delete_resolver) {
			String uri_s = c.getString(c.getColumnIndex(ScDB.MEDIA_URI));
			if (!uri_s.equals("")) {
				Uri mediaUri = Uri.parse(c.getString(c.getColumnIndex(ScDB.MEDIA_URI)));
				con.getContentResolver().delete(mediaUri, null, null);
			}
		}
		int re = db.delete(ScDB.TABLE, ScDB.SC_ID + "=?", new String[]{sc_id});
		if (close) {
			c.close();
		}
		return re;
	}

	/**
	 * Each cursor must already sit on the row to delete; the count returned is cursors processed.
	 */
	public int deleteUseCursorArray(ArrayList<Cursor> cursorArrayList, boolean delete_resolver, boolean close) {
		open();
		int re = 0;
		for (int i = 0; i < cursorArrayList.size(); i++) {
			String sc_id = cursorArrayList.get(i).getString(cursorArrayList.get(i).getColumnIndex(ScDB.SC_ID));
			if (delete_resolver) {
				if (!cursorArrayList.get(i).getString(cursorArrayList.get(i).getColumnIndex(ScDB.MEDIA_URI)).equals("")) {
					Uri mediaUri = Uri.parse(cursorArrayList.get(i).getString(cursorArrayList.get(i).getColumnIndex(ScDB.MEDIA_URI)));
					con.getContentResolver().delete(mediaUri, null, null);
				}
			}
			db.delete(ScDB.TABLE, ScDB.SC_ID + "=?", new String[]{sc_id});
			if (close) {
				cursorArrayList.get(i).close();
			}
			re++;
		}
		return re;
	}

	/**
	 * The row with this id must exist, since its media uri is read without a count check.
	 */
	public int delete(String sc_id) {
		open();
		Cursor c = db.query(ScDB.TABLE, null, ScDB.SC_ID + "=?", new String[]{sc_id}, null, null, null);
		c.moveToFirst();
		if (!c.getString(c.getColumnIndex(ScDB.MEDIA_URI)).equals("")) {
			Uri mediaUri = Uri.parse(c.getString(c.getColumnIndex(ScDB.MEDIA_URI)));
			con.getContentResolver().delete(mediaUri, null, null);
		}
		int re = db.delete(ScDB.TABLE, ScDB.SC_ID + "=?", new String[]{sc_id});
		c.close();
		return re;
	}

	/**
	 * A fresh query per id reads only the media uri; the count returned is ids processed, not rows
	 * removed.
	 */
	public int delete(String[] sc_id) {
		open();
		int re = 0;
		for (int i = 0; i < sc_id.length; i++) {
			Cursor c = db.query(ScDB.TABLE, new String[]{ScDB.MEDIA_URI}, ScDB.SC_ID + "=?", new String[]{sc_id[i]}, null, null, null, null);
			c.moveToFirst();
			if (!c.getString(c.getColumnIndex(ScDB.MEDIA_URI)).equals("")) {
				Uri mediaUri = Uri.parse(c.getString(c.getColumnIndex(ScDB.MEDIA_URI)));
				con.getContentResolver().delete(mediaUri, null, null);
			}
			c.close();
			db.delete(ScDB.TABLE, ScDB.SC_ID + "=?", new String[]{sc_id[i]});
			re++;
		}
		return re;
	}


	/**
	 * Deletes the media store entry only if a query still finds it. A row saved as unplayable has
	 * an empty media uri and no entry.
	 */
	public int delete(ArrayList<String> array_list_id) {
		open();
		// Copied into an array so the loop below matches the String[] overload.
		String[] sc_id = array_list_id.toArray(new String[array_list_id.size()]);
		int re = 0;
		for (int i = 0; i < sc_id.length; i++) {
			Cursor c = db.query(ScDB.TABLE, new String[]{ScDB.MEDIA_URI}, ScDB.SC_ID + "=?", new String[]{sc_id[i]}, null, null, null, null);
			c.moveToFirst();
			if (!c.getString(c.getColumnIndex(ScDB.MEDIA_URI)).equals("")) {
				Uri mediaUri = Uri.parse(c.getString(c.getColumnIndex(ScDB.MEDIA_URI)));
				Cursor cs = con.getContentResolver().query(mediaUri, null, null, null, null);
				cs.moveToFirst();
				if (cs.getCount() != 0) {
					con.getContentResolver().delete(mediaUri, null, null);
				}
				cs.close();
			}
			c.close();
			db.delete(ScDB.TABLE, ScDB.SC_ID + "=?", new String[]{sc_id[i]});
			re++;
		}
		return re;
	}

	/**
	 * Builds a name of the form error_file_<number>.mp4 with the number taken from the current
	 * time.
	 */
	public String getErrorFileName() {
		Date date = new Date(System.currentTimeMillis() / 500);
		String name = "error_file_" + String.valueOf(date.getTime()) + ".mp4";
		return name;

	}

	/**
	 * With a null uri the file is probed with MediaPlayer for its duration; a playable file is
	 * registered through audioDBSave and its uri stored, while an unplayable one is stored with an
	 * empty uri and time 0, and -1 is returned. With a uri given, that uri is stored with time 0
	 * and the current time as date_added. Otherwise the new row id is returned.
	 */
	public long DBSave(File sc_file, Uri uri) {
		open();
		String sc_name = sc_file.getName();
		ContentValues sc_values = new ContentValues();
		if (uri == null) {
			sc_values.put(ScDB.MimeType.TITLE, sc_name);
			sc_values.put(ScDB.MimeType.ALBUM, ScDB.ALBUM);
			sc_values.put(ScDB.MimeType.ARTIST, ScDB.ARTIST);
			sc_values.put(ScDB.MimeType.DISPLAY_NAME, sc_name);
			sc_values.put(ScDB.MimeType.IS_RINGTONE, 1);
			sc_values.put(ScDB.MimeType.IS_MUSIC, 1);
			sc_values.put(ScDB.MimeType.SIZE, sc_file.length());
			sc_values.put(ScDB.MimeType.MIME_TYPE, ScDB.MIME_TYPE);
			String data_name = sc_file.getAbsolutePath();
			sc_values.put(ScDB.MimeType.DATA, data_name);
			sc_values.put(ScDB.Etc.STRING_ETC_1, sc_file.getParentFile().getAbsolutePath());
			// Modification time in seconds, for example 12,345,678 ms becomes 12,345.
			sc_values.put(ScDB.MimeType.DATE_ADDED, sc_file.lastModified() / 1000);

			long time = 0;
			MediaPlayer mPlayer = new MediaPlayer();
			try {
				mPlayer.setDataSource(data_name);
				mPlayer.prepare();
				// getDuration gives milliseconds and integer division drops the rest, so 2,500 ms
				// stores 2.
				time = mPlayer.getDuration() / 1000;
			} catch (Exception e) {
				getErrorFileName();
				e.printStackTrace();
				Log.i("DB scan error4", "error");
				// time is still 0 whenever this block runs, since it is set only after getDuration
				// returns, so date_added is replaced with the current time.
				if (time == 0) {
					Log.i("error file name", data_name);
					sc_values.put(ScDB.MimeType.DATE_ADDED, System.currentTimeMillis() / 1000);
				}
				mPlayer.reset();
				mPlayer.release();
				// Unplayable file: store the row without a media store entry
				sc_values.put(ScDB.Etc.TIME, time);
				sc_values.put(ScDB.MEDIA_URI, "");
				db.insertOrThrow(ScDB.TABLE, null, sc_values);
				return -1;
			}
			// The player is reset and released on both paths to free its native resources.
			mPlayer.reset();
			mPlayer.release();
			sc_values.put(ScDB.Etc.TIME, time);
			sc_values.put(ScDB.MEDIA_URI, audioDBSave(sc_file).toString());
		} else {
			long re = 0;
			try {
				sc_values.put(ScDB.MimeType.TITLE, sc_name);
				sc_values.put(ScDB.MimeType.ALBUM, ScDB.ALBUM);
				sc_values.put(ScDB.MimeType.ARTIST, ScDB.ARTIST);
				sc_values.put(ScDB.MimeType.DISPLAY_NAME, sc_name);
				sc_values.put(ScDB.MimeType.IS_RINGTONE, 1);
				sc_values.put(ScDB.MimeType.IS_MUSIC, 1);
				// Size is the fixed 1024 here, not read from the file.
				sc_values.put(ScDB.MimeType.SIZE, 1024);
				sc_values.put(ScDB.MimeType.MIME_TYPE, ScDB.MIME_TYPE);
				String data_name = sc_file.getAbsolutePath();
				sc_values.put(ScDB.MimeType.DATA, data_name);
				sc_values.put(ScDB.Etc.STRING_ETC_1, sc_file.getParentFile().getAbsolutePath());
				sc_values.put(ScDB.MimeType.DATE_ADDED, System.currentTimeMillis() / 1000);
				sc_values.put(ScDB.Etc.TIME, 0);
				sc_values.put(ScDB.MEDIA_URI, uri.toString());
			} catch (Exception e) {
				Log.i("error file end", "error file end");
				error_file_count++;
				re = 0;
				return re;
			}
		}
		// insertOrThrow throws SQLException on failure instead of returning -1, so -1 from this
		// method marks only the unplayable case.
		return db.insertOrThrow(ScDB.TABLE, null, sc_values);
	}

	/**
	 * Returns the same shared handle that a later close() shuts.
	 */
	public SQLiteDatabase getDB() {
		open();
		return db;

	}

}
