/*
 * Keeps audio, playlist and member tables in an in-memory SQLite database. The number of path
 * segments picks the table, and an ID segment becomes a leading _id or playlist_id condition.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/**
 * Stand-in for the device's media store (content://media), which Robolectric has none of: the
 * audio, playlist and playlist member tables that the app reaches, in SQLite.
 * URIs: /VOLUME/audio/media[/ID], /VOLUME/audio/playlists[/ID], /VOLUME/audio/playlists/ID/members.
 */
public class MediaStoreProvider extends ContentProvider {

	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT, artist TEXT,"
				+ " album TEXT, mime_type TEXT)");
		mDb.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
		mDb.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER, audio_id INTEGER,"
				+ " play_order INTEGER)");
		// As on a device, a deleted record leaves the playlists too.
		mDb.execSQL("CREATE TRIGGER audio_delete AFTER DELETE ON audio"
				+ " BEGIN DELETE FROM members WHERE audio_id = old._id; END");
		return true;
	}

	private static String table(Uri uri) {
		List<String> path = uri.getPathSegments();
		return path.size() == 5 ? "members" : path.get(2).equals("media") ? "audio" : "playlists";
	}

	/** The URI's own row or playlist, put before the caller's selection. */
	private static String where(Uri uri, String selection) {
		List<String> path = uri.getPathSegments();
		if (path.size() < 4) {
			return selection;
		}
		return DatabaseUtils.concatenateWhere(path.size() == 5 ? "playlist_id = ?" : "_id = ?", selection);
	}

	private static String[] args(Uri uri, String[] selectionArgs) {
		List<String> path = uri.getPathSegments();
		if (path.size() < 4) {
			return selectionArgs;
		}
		String[] id = { path.get(3) };
		return selectionArgs == null ? id : DatabaseUtils.appendSelectionArgs(id, selectionArgs);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return mDb.query(table(uri), projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (uri.getPathSegments().size() == 5) {
			values.put("playlist_id", uri.getPathSegments().get(3));
		}
		return ContentUris.withAppendedId(uri, mDb.insert(table(uri), null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mDb.delete(table(uri), where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mDb.update(table(uri), values, where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		// Gives null for every URI, whereas the platform media provider returns a MIME type for
		// its media and playlist URIs.
		return null;
	}
}
