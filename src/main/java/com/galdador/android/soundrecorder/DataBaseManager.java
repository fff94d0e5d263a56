package com.galdador.android.soundrecorder;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Audio.Playlists;
import android.provider.MediaStore.MediaColumns;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Keeps the media store's audio table in step with the record folder: a record added there is
 * inserted and put on the recordings playlist, a deleted one is removed.
 */
public class DataBaseManager {

	private static final Uri AUDIO_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
	private Context mContext;
	private ContentResolver mResolver;

	public DataBaseManager(Context context) {
		mContext = context;
		mResolver = context.getContentResolver();
	}

	public void insert(File file) {
		SimpleDateFormat sdf = new SimpleDateFormat(mContext.getString(R.string.audio_db_title_format));
		ContentValues values = new ContentValues();
		values.put(MediaColumns.DATA, file.getPath());
		values.put(MediaColumns.TITLE, sdf.format(new Date(file.lastModified())));
		values.put(AudioColumns.ARTIST, mContext.getString(R.string.audio_db_artist_name));
		values.put(AudioColumns.ALBUM, mContext.getString(R.string.audio_db_album_name));
		values.put(MediaColumns.MIME_TYPE, "audio/amr");
		long audioId = ContentUris.parseId(mResolver.insert(AUDIO_URI, values));

		ContentValues member = new ContentValues();
		member.put(Playlists.Members.AUDIO_ID, audioId);
		// Audio ids grow, so ordering by them keeps the playlist in the order records were added.
		member.put(Playlists.Members.PLAY_ORDER, audioId);
		mResolver.insert(Playlists.Members.getContentUri("external", getPlaylistId()), member);
	}

	/**
	 * Returns the id of the playlist named audio_db_playlist_name, made when missing.
	 */
	private long getPlaylistId() {
		String name = mContext.getString(R.string.audio_db_playlist_name);
		Cursor cursor = mResolver.query(Playlists.EXTERNAL_CONTENT_URI, new String[] { Playlists._ID },
				Playlists.NAME + "=?", new String[] { name }, null);
		try {
			if (cursor.moveToFirst()) {
				return cursor.getLong(0);
			}
		} finally {
			cursor.close();
		}
		ContentValues values = new ContentValues();
		values.put(Playlists.NAME, name);
		return ContentUris.parseId(mResolver.insert(Playlists.EXTERNAL_CONTENT_URI, values));
	}

	public void delete(String path) {
		mResolver.delete(AUDIO_URI, MediaColumns.DATA + "=?", new String[] { path });
	}

	public void deleteByURI(Uri uri) {
		mResolver.delete(uri, null, null);
	}
}
