/*
 * Drives PlayerView through SRMain's list under Robolectric. tap clicks a row and builds the
 * activity from the Intent SRMain started, and idleFor advances the main looper's clock so
 * mProgressTask runs and playback moves on. service binds a separate connection to PlayerService,
 * so tests can check its state from outside the screen. The tests cover one record, pause, resume,
 * stop, leaving the screen, play all in list order, an emptied folder, a vanished file, and
 * callbacks fired on each service start.
 */
package com.galdador.android.soundrecorder;

import static com.galdador.android.soundrecorder.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	/**
	 * Every test starts with storage mounted, and some unmount it later.
	 */
	@Before
	public void mount() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Taps a row of the list and opens the player it asks for. */
	private static ActivityController<PlayerView> tap(SRMain main, int position) {
		// In these tests position 0 opens play all and position 1 opens the first record.
		list(main).performItemClick(null, position, position);
		ActivityController<PlayerView> player = Robolectric.buildActivity(PlayerView.class,
				shadowOf(main).getNextStartedActivity()).setup();
		// Running the looper once lets the bind connect and the service start, so playback has
		// begun when tap returns.
		idleFor(0);
		return player;
	}

	private static String text(PlayerView player, int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	private static int icon(PlayerView player, int id) {
		// The icons are told apart by the resource id each button's drawable was created from.
		return shadowOf(((ImageButton) player.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static IPlayerService service() {
		Context context = RuntimeEnvironment.getApplication();
		// The array lets the anonymous connection hand out the binder; it is filled only once the
		// looper runs.
		IBinder[] binder = new IBinder[1];
		context.bindService(new Intent(context, PlayerService.class), new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				binder[0] = service;
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		idleFor(0);
		return IPlayerService.Stub.asInterface(binder[0]);
	}

	@Test
	public void tappingARecordPlaysIt() throws Exception {
		// 150 frames of 20 ms give a 3000 ms record, shown as 0m 03s.
		amr(voice(), "20260301-120000.amr", 150, MARCH);
		PlayerView player = tap(start(), 1).get();

		assertTrue(text(player, R.id.progress_date).startsWith("2026-03-01"));
		assertEquals("0m 00s / 0m 03s", text(player, R.id.progress_duration));
		assertEquals(R.drawable.pause, icon(player, R.id.progress_start));
		// About four polls of 250 ms run in this second, so progress is past 500 ms.
		idleFor(1000);
		ProgressBar progress = player.findViewById(R.id.progress);
		assertEquals(3000, progress.getMax());
		assertTrue(progress.getProgress() > 500);
		assertEquals("0m 01s / 0m 03s", text(player, R.id.progress_duration));

		// 3500 ms in total passes the 3000 ms end, so the last poll finds playback over and,
		// without play all, calls stop.
		idleFor(2500);
		assertEquals(R.drawable.play, icon(player, R.id.progress_start));
		assertEquals(R.drawable.stop_disable, icon(player, R.id.progress_stop));
		assertFalse(service().isPlaying());
	}

	@Test
	public void pauseResumeStopAndLeaving() throws Exception {
		amr(voice(), "20260301-120000.amr", 500, MARCH);
		ActivityController<PlayerView> controller = tap(start(), 1);
		PlayerView player = controller.get();
		idleFor(1000);

		// The first press while playing pauses.
		player.findViewById(R.id.progress_start).performClick();
		assertEquals(R.drawable.play, icon(player, R.id.progress_start));
		// While paused, the time stays at 0m 01s even two seconds later.
		idleFor(2000);
		assertEquals("0m 01s / 0m 10s", text(player, R.id.progress_duration));
		player.findViewById(R.id.progress_start).performClick();
		assertEquals(R.drawable.pause, icon(player, R.id.progress_start));
		idleFor(1000);
		assertEquals("0m 02s / 0m 10s", text(player, R.id.progress_duration));

		player.findViewById(R.id.progress_stop).performClick();
		// After stop the service reports that it is not running, and the pause and resume sent to
		// it then leave the screen's stop button disabled.
		assertFalse(service().IsServiceRunning());
		service().pausePlayer();
		service().resumePlayer();
		assertEquals(R.drawable.stop_disable, icon(player, R.id.progress_stop));

		player.findViewById(R.id.progress_start).performClick();
		assertTrue(service().isPlaying());
		// Destroying the screen stops playback and unbinds PlayerView's one connection; the
		// connections made by service are not unbound.
		controller.pause().stop().destroy();
		assertFalse(service().isPlaying());
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}

	@Test
	public void playAllPlaysEveryRecordInTheListsOrder() throws Exception {
		// Two 1000 ms records are used: the later-modified one plays first, and by 1500 ms the
		// other is playing with file id 1.
		amr(voice(), "20260101-120000.amr", 50, JANUARY);
		amr(voice(), "20260301-120000.amr", 50, MARCH);
		PlayerView player = tap(start(), 0).get();

		assertTrue(text(player, R.id.progress_date).startsWith("2026-03-01"));
		idleFor(1500);
		assertTrue(text(player, R.id.progress_date).startsWith("2026-01-01"));
		assertEquals(1, service().getFileId());
		idleFor(1500);
		assertEquals(R.drawable.play, icon(player, R.id.progress_start));
		assertFalse(service().isPlaying());
	}

	@Test
	public void playAllAfterAnUnmountPlaysNothing() throws Exception {
		File record = amr(voice(), "20260301-120000.amr", 50, MARCH);
		SRMain main = start();
		// Storage is unmounted and the folder removed after the list is shown, so play all finds
		// no files and the start button stays disabled.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		record.delete();
		voice().delete();
		PlayerView player = tap(main, 0).get();

		assertEquals(R.drawable.play_disable, icon(player, R.id.progress_start));
	}

	@Test
	public void aRecordGoneSinceTheListWasShownToasts() throws Exception {
		File record = amr(voice(), "20260301-120000.amr", 50, MARCH);
		SRMain main = start();
		// The list still shows the file, but the tap toasts file_no_exist and the service never
		// runs.
		record.delete();
		tap(main, 1);

		assertEquals(main.getString(R.string.file_no_exist), ShadowToast.getTextOfLatestToast());
		assertFalse(service().IsServiceRunning());
	}

	@Test
	public void eachStartCallsEveryRegisteredCallback() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		List<Integer> first = new ArrayList<Integer>();
		List<Integer> second = new ArrayList<Integer>();
		IPlayerServiceCallback firstCallback = new IPlayerServiceCallback.Stub() {
			public void actionPerformed(int startId) {
				first.add(startId);
			}
		};
		IPlayerServiceCallback secondCallback = new IPlayerServiceCallback.Stub() {
			public void actionPerformed(int startId) {
				second.add(startId);
			}
		};
		IPlayerService service = service();
		service.registerCallback(firstCallback);
		service.registerCallback(secondCallback);

		// The two starts deliver start ids 1 and 2, and the second callback, unregistered between
		// them, only sees 1.
		context.startService(new Intent(context, PlayerService.class));
		service.unregisterCallback(secondCallback);
		context.startService(new Intent(context, PlayerService.class));

		assertEquals(List.of(1, 2), first);
		assertEquals(List.of(1), second);
	}
}
