/*
 * Stand-in for the device's media store (the "media" provider), for the app's runs on Robolectric.
 * Robolectric's own media store refuses the _data column that DBAdqpter writes, which a device
 * allows for this app's target SDK 22. This one keeps the entries given to it, with what
 * DBAdqpter calls: insert into the audio table, query and delete on the table by one "column=?"
 * selection, update and delete of an entry by its uri. HostApplication registers it.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MediaStoreStub extends ContentProvider {

	private final Map<Long, ContentValues> entries = new LinkedHashMap<Long, ContentValues>();
	private long lastId = 0;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		ContentValues entry = new ContentValues(values);
		entry.put(BaseColumns._ID, ++lastId);
		entries.put(lastId, entry);
		return ContentUris.withAppendedId(uri, lastId);
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] columns = projection != null ? projection : new String[]{BaseColumns._ID, MediaStore.MediaColumns.DATA};
		MatrixCursor cursor = new MatrixCursor(columns);
		for (ContentValues entry : matching(uri, selection, selectionArgs)) {
			Object[] row = new Object[columns.length];
			for (int i = 0; i < columns.length; i++)
				row[i] = entry.get(columns[i]);
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		List<ContentValues> found = matching(uri, selection, selectionArgs);
		for (ContentValues entry : found)
			entry.putAll(values);
		return found.size();
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		List<ContentValues> found = matching(uri, selection, selectionArgs);
		for (ContentValues entry : found)
			entries.remove(entry.getAsLong(BaseColumns._ID));
		return found.size();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/** The entry that an item uri names, or all of the table's, narrowed by a "column=?" selection. */
	private List<ContentValues> matching(Uri uri, String selection, String[] selectionArgs) {
		String id = uri.getLastPathSegment();
		boolean item = id != null && id.matches("\\d+");
		String column = selection == null ? null : selection.substring(0, selection.indexOf('=')).trim();
		List<ContentValues> found = new ArrayList<ContentValues>();
		for (ContentValues entry : entries.values())
			if ((!item || id.equals(entry.getAsString(BaseColumns._ID)))
					&& (column == null || selectionArgs[0].equals(entry.getAsString(column))))
				found.add(entry);
		return found;
	}
}
