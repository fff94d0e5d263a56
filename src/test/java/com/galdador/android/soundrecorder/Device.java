/*
 * Provides shared fixtures for the Robolectric tests. It offers the voice folder on external
 * storage and small AMR files with a chosen modification time. It can add media-store rows that
 * point at files, count the rows a query returns, and start an SRMain whose list rows are read
 * back as their record data strings.
 */
package com.galdador.android.soundrecorder;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Records on the device's storage and in its media store, and the list screen, for the tests. */
final class Device {
	/**
	 * These are modification times for test files, in epoch milliseconds; JANUARY is the earlier
	 * one, and the tests expect the MARCH file to be listed and played first.
	 */
	static final long JANUARY = 1767268800000L; // 2026-01-01 12:00 UTC
	static final long MARCH = 1772366400000L; // 2026-03-01 12:00 UTC

	static File voice() {
		return new File(Environment.getExternalStorageDirectory(), "voice");
	}

	/** Writes an AMR file of NO_DATA frames, 20 ms each. */
	static File amr(File dir, String name, int frames, long modified) throws IOException {
		dir.mkdirs();
		File file = new File(dir, name);
		// The file has six header bytes and one byte per frame, so 150 frames make 156 bytes that
		// play for 3000 ms.
		byte[] data = new byte[6 + frames];
		System.arraycopy("#!AMR\n".getBytes(), 0, data, 0, 6);
		Arrays.fill(data, 6, data.length, (byte) 0x7c);
		Files.write(file.toPath(), data);
		// The time is set after the write, because writing the file would replace the time the
		// tests sort and title by.
		file.setLastModified(modified);
		return file;
	}

	static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	static Uri mediaRow(File file) {
		ContentValues values = new ContentValues();
		values.put(MediaColumns.DATA, file.getPath());
		return resolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
	}

	static int count(Uri uri, String selection, String... args) {
		// The query uses no projection and no sort order; a null selection counts every row. The
		// cursor is closed by try-with-resources.
		try (Cursor cursor = resolver().query(uri, null, selection, args, null)) {
			return cursor.getCount();
		}
	}

	static SRMain start() {
		return Robolectric.buildActivity(SRMain.class).setup().get();
	}

	static ListView list(SRMain main) {
		return main.findViewById(R.id.RecordList);
	}

	static List<String> rows(SRMain main) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list(main).getAdapter().getCount(); i++) {
			// Each adapter item is a map, and the tests read only its record data entry.
			rows.add((String) ((Map<?, ?>) list(main).getAdapter().getItem(i)).get("record data"));
		}
		return rows;
	}
}
