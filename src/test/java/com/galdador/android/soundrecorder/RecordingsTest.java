/*
 * Checks how SRMain handles records and the media store under Robolectric. A returned recording
 * moves into the voice folder under a timestamp name, and its original media row is removed. A new
 * row is added with DataBaseManager's title, artist, album and mime type, plus a playlist entry;
 * if the move fails, the file and its row stay where they were. Deleting one record or all of them
 * asks first, then removes files and rows but leaves folders inside voice, and Delete All toasts
 * no_records2 or is disabled when there is nothing to delete or no storage.
 */
package com.galdador.android.soundrecorder;

import static com.galdador.android.soundrecorder.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.Audio.Playlists;
import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {

	@Before
	public void mount() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Clicks a button of the newest dialog and runs the looper, so its listener's work finishes
	 * before the asserts.
	 */
	private static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aNewRecordingMovesIntoVoiceAndTheMediaStore() throws Exception {
		// A file at the storage root with its own media row, whose uri is returned as the
		// recording below.
		File recorded = amr(Environment.getExternalStorageDirectory(), "recording1.amr", 100, MARCH);
		Uri row = mediaRow(recorded);
		SRMain main = start();
		main.findViewById(R.id.recordButton).performClick();

		// Answers the record button's startActivityForResult with RESULT_OK and the media row's
		// uri as data.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(row));

		File[] records = voice().listFiles();
		assertEquals(1, records.length);
		// The new name is eight digits, a dash, six digits and .amr.
		assertTrue(records[0].getName().matches("\\d{8}-\\d{6}\\.amr"));
		assertFalse(recorded.exists());
		assertEquals(0, count(row, null));
		long audioId;
		try (Cursor cursor = resolver().query(Media.EXTERNAL_CONTENT_URI, null, Media.DATA + "=?",
				new String[] { records[0].getPath() }, null)) {
			assertTrue(cursor.moveToFirst());
			// These are the expected values of the audio_db string resources that
			// DataBaseManager.insert writes.
			assertTrue(cursor.getString(cursor.getColumnIndex(Media.TITLE)).startsWith("Record 20"));
			assertEquals("Your recordings", cursor.getString(cursor.getColumnIndex(Media.ARTIST)));
			assertEquals("Audio recordings", cursor.getString(cursor.getColumnIndex(Media.ALBUM)));
			assertEquals("audio/amr", cursor.getString(cursor.getColumnIndex(Media.MIME_TYPE)));
			audioId = cursor.getLong(cursor.getColumnIndex(Media._ID));
		}
		try (Cursor cursor = resolver().query(Playlists.EXTERNAL_CONTENT_URI, null, Playlists.NAME + "=?",
				new String[] { "My recordings" }, null)) {
			assertTrue(cursor.moveToFirst());
			assertEquals(1, count(Playlists.Members.getContentUri("external", cursor.getLong(0)),
					Playlists.Members.AUDIO_ID + "=?", String.valueOf(audioId)));
		}
		// One file gives two list rows: the play all row and the record.
		assertEquals(2, rows(main).size());
	}

	@Test
	public void aRecordingThatCannotMoveStaysWithItsRow() throws Exception {
		File recorded = amr(Environment.getExternalStorageDirectory(), "recording1.amr", 100, MARCH);
		Uri row = mediaRow(recorded);
		SRMain main = start();
		main.findViewById(R.id.recordButton).performClick();
		// With the voice folder deleted before the result arrives, the file has nowhere to move
		// to.
		voice().delete();

		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(row));

		assertTrue(recorded.exists());
		assertEquals(1, count(row, null));
		assertEquals(1, count(Media.EXTERNAL_CONTENT_URI, null));
	}

	@Test
	public void deleteOneAsksAndRemovesTheFileAndItsRow() throws Exception {
		File older = amr(voice(), "20260101-120000.amr", 50, JANUARY);
		File newer = amr(voice(), "20260301-120000.amr", 50, MARCH);
		mediaRow(older);
		mediaRow(newer);
		SRMain main = start();
		ListView list = list(main);

		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// A long press on row 0, the play all row, opens no dialog.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

		// a long press on row 1, held for a second
		float y = list.getChildAt(1).getTop() + 5;
		// Down and up share one down time and come a second apart, so the list sees a long press
		// rather than a click.
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// The long press must not also count as a tap that opens the player.
		assertNull(shadowOf(main).getNextStartedActivity());
		// Cancel keeps the file.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(newer.exists());

		// Row 1 is the newer record, since it is listed first.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertFalse(newer.exists());
		assertTrue(older.exists());
		assertEquals(0, count(Media.EXTERNAL_CONTENT_URI, Media.DATA + "=?", newer.getPath()));
		// Only the older record's row remains, and the list shows play all and the older record.
		assertEquals(1, count(Media.EXTERNAL_CONTENT_URI, null));
		assertEquals(2, rows(main).size());
	}

	@Test
	public void deleteAllRemovesEveryRecordAndRow() throws Exception {
		mediaRow(amr(voice(), "20260101-120000.amr", 50, JANUARY));
		mediaRow(amr(voice(), "20260301-120000.amr", 50, MARCH));
		SRMain main = start();

		shadowOf(main).clickMenuItem(SRMain.MENU_DELETE_ALL);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, voice().listFiles().length);
		assertEquals(0, count(Media.EXTERNAL_CONTENT_URI, null));
		// With no records left the list is hidden, and a second Delete All toasts no_records2
		// instead of asking.
		assertFalse(list(main).isShown());

		shadowOf(main).clickMenuItem(SRMain.MENU_DELETE_ALL);
		assertEquals(main.getString(R.string.no_records2), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteAllAfterAnUnmountOrWithAFolderInVoice() throws Exception {
		SRMain main = start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// Unmounted storage with no voice folder counts as having no records.
		voice().delete();
		shadowOf(main).clickMenuItem(SRMain.MENU_DELETE_ALL);
		assertEquals(main.getString(R.string.no_records2), ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File record = amr(voice(), "20260301-120000.amr", 50, MARCH);
		File folder = amr(new File(voice(), "old"), "20250101-120000.amr", 50, JANUARY).getParentFile();
		main = start();
		shadowOf(main).clickMenuItem(SRMain.MENU_DELETE_ALL);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertFalse(record.exists());
		// Delete All removes the record file in voice but leaves the subfolder.
		assertTrue(folder.exists());
	}

	@Test
	public void deleteAllIsDisabledWithoutStorage() {
		// With storage removed, the menu item is created disabled.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		SRMain main = start();
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(SRMain.MENU_DELETE_ALL).isEnabled());
	}
}
