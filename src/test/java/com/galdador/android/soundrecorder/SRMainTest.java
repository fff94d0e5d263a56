/*
 * Robolectric tests of the SRMain activity. Each test seeds the voice folder through amr() and
 * builds the activity with start(). It then checks which views show, the list rows, dialogs,
 * toasts and started intents. The external storage state set through ShadowEnvironment decides
 * which views appear. Some tests change that state after start and send the matching media
 * broadcast so the running activity reacts.
 */
package com.galdador.android.soundrecorder;

import static com.galdador.android.soundrecorder.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SRMainTest {

	@Before
	public void mount() {
		// Runs before each test, so every test begins with mounted storage unless it sets another
		// state itself.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static boolean shown(SRMain main, int id) {
		// isShown is true only when the view and all its ancestors are visible, so a view inside a
		// hidden layout counts as not shown.
		return main.findViewById(id).isShown();
	}

	@Test
	public void startRemovesOtherFilesAndListsRecordsNewestFirst() throws Exception {
		// The third argument counts 20 ms AMR frames (50 frames make 1 s), and the last gives the
		// time that orders the list.
		amr(voice(), "20260101-120000.amr", 50, JANUARY);
		amr(voice(), "20260301-120000.amr", 100, MARCH);
		File notes = new File(voice(), "notes.txt");
		notes.createNewFile();

		SRMain main = start();

		// Start deletes a file in the folder that is not a record.
		assertFalse(notes.exists());
		// The Play all row comes first, then the records newest first.
		assertEquals(Arrays.asList("Play all", "2026-03-01,  0m 02s", "2026-01-01,  0m 01s"), rows(main));
		assertTrue(shown(main, R.id.RecordList));
		assertFalse(shown(main, R.id.EmptyLayout));
		assertTrue(shown(main, R.id.recordButton));
	}

	@Test
	public void startMakesTheFolderAndShowsTheEmptyView() {
		// With no folder yet, start creates it and, finding no records, shows the empty text
		// instead of the list.
		SRMain main = start();

		assertTrue(voice().isDirectory());
		assertFalse(shown(main, R.id.RecordList));
		assertTrue(shown(main, R.id.EmptyTextLayout));
		assertTrue(shown(main, R.id.recordButton));
	}

	@Test
	public void durationsRoundToTheNearestSecond() throws Exception {
		// At 20 ms a frame, 2974 frames last 59.48 s and show 0m 59s, while 2975 last 59.5 s and
		// round up to 1m 00s. 186280 frames last 3725.6 s and round to 3726 s, which is 1h 02m
		// 06s.
		amr(voice(), "a.amr", 2974, MARCH);
		amr(voice(), "b.amr", 2975, MARCH - 1000);
		amr(voice(), "c.amr", 186280, MARCH - 2000);

		assertEquals(Arrays.asList("Play all", "2026-03-01,  0m 59s", "2026-03-01,  1m 00s",
				"2026-03-01,  1h 02m 06s"), rows(start()));
	}

	@Test
	public void storageStatesPickTheView() {
		// Shared storage shows the busy view and hides the record button.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_SHARED);
		SRMain main = start();
		assertTrue(shown(main, R.id.SdcardBusy));
		assertFalse(shown(main, R.id.EmptyTextLayout));
		assertFalse(shown(main, R.id.recordButton));

		// Removed storage counts as merely empty: the empty text shows and recording stays
		// offered.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		main = start();
		assertTrue(shown(main, R.id.EmptyTextLayout));
		assertFalse(shown(main, R.id.SdcardBusy));
		assertTrue(shown(main, R.id.recordButton));
	}

	@Test
	public void unmountedStorageAsksToExit() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		SRMain main = start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.no_storage_msg), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog runs its button listener through a message posted to the main looper, so the
		// looper is idled before finishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.isFinishing());

		// A second start gives a new activity whose dialog is now the latest one.
		main = start();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void mountBroadcastsSwitchTheView() throws Exception {
		amr(voice(), "a.amr", 50, MARCH);
		SRMain main = start();

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// The state is changed before the broadcast so that it agrees with what the broadcast
		// announces.
		main.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(voice())));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(main, R.id.SdcardBusy));
		assertFalse(shown(main, R.id.RecordList));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(voice())));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shown(main, R.id.SdcardBusy));
		// Two rows, Play all plus the one record, show that remounting lists the folder again.
		assertEquals(2, rows(main).size());
		assertTrue(shown(main, R.id.RecordList));
	}

	@Test
	public void recordButtonStartsTheSoundRecorder() {
		SRMain main = start();
		main.findViewById(R.id.recordButton).performClick();

		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(new ComponentName("com.android.soundrecorder", "com.android.soundrecorder.SoundRecorder"),
				started.intent.getComponent());
		assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
	}

	@Test
	public void withoutStorageTheRecordButtonToastsAtMostOnceIn2s() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		SRMain main = start();
		View button = main.findViewById(R.id.recordButton);
		// Two quick clicks give only one toast, and no activity is started without storage.
		button.performClick();
		button.performClick();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(main.getString(R.string.no_storage), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivityForResult());

		// Sleeping 2100 ms, 100 ms past the 2 s window, lets the next click toast again.
		Thread.sleep(2100);
		button.performClick();
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void aboutShowsOnlyWhenAnActivityAnswers() {
		SRMain main = start();
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		// With no activity answering the about action, the menu gets no about item.
		assertNull(menu.findItem(SRMain.MENU_ABOUT));

		ComponentName about = new ComponentName("com.galdador.about", "com.galdador.about.About");
		IntentFilter filter = new IntentFilter("com.galdador.action.ABOUT");
		// CATEGORY_DEFAULT is needed because implicit activity intents only match filters that
		// declare it.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(about);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(about, filter);
		// A new menu is filled again now that the about activity resolves.
		menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		main.onOptionsItemSelected(menu.findItem(SRMain.MENU_ABOUT));

		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals("com.galdador.action.ABOUT", started.getAction());
		assertEquals("Sound Recorder", started.getStringExtra("title"));
		assertEquals(main.getString(R.string.version), started.getStringExtra("version"));
		assertEquals(main.getString(R.string.buildid), started.getStringExtra("updated"));
	}
}
