/*
 * Stand-in for the phone's media store (authority "media") as the app uses it: rows of files that
 * the app registers by their _data path, looked up and deleted (with their files) by selections on
 * _data. Robolectric's own media provider refuses a _data on insert and renames the file it records, so the start and
 * the tests register this one: Robolectric.setupContentProvider(PhoneMediaStore.class, "media").
 * Video rows live under content://media/external/video/media, images under .../images/media.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;

public class PhoneMediaStore extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		for (String table : new String[] { "video", "images" }) {
			db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, mime_type TEXT)");
		}
		return true;
	}

	/** The table of a uri such as content://media/external/video/media[/ID]. */
	private static String table(Uri uri) {
		return uri.getPathSegments().get(1);
	}

	/** The selection, narrowed to the row's id when the uri names one. */
	private static String where(Uri uri, String selection) {
		if (uri.getPathSegments().size() < 4) {
			return selection;
		}
		String id = "_id = " + ContentUris.parseId(uri);
		return selection == null ? id : "(" + selection + ") AND " + id;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		row.put("_display_name", new File(values.getAsString("_data")).getName());
		long id = db.insert(table(uri), null, row);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
	}

	/** Deletes the rows and, as Android's media store does, their files. */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Cursor files = query(uri, new String[] { "_data" }, selection, selectionArgs, null);
		while (files.moveToNext()) {
			new File(files.getString(0)).delete();
		}
		files.close();
		return db.delete(table(uri), where(uri, selection), selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the app updates no media rows");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
