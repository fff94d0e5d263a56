/*
 * Shows a player screen that plays either the one record named in the launching Intent or, with
 * the play all extra, every file in the record folder sorted by SortFileByLastModify. onCreate
 * builds that list and binds to PlayerService. Once connected, the screen wraps the service in a
 * RecorderPlayer, registers mCallback and starts the service, and the callback's actionPerformed
 * then plays the first entry. From there mProgressTask, reposted every 250 ms on the main Handler,
 * refreshes the bar and the time text, and when playback ends it moves to the next entry or stops.
 */
package com.galdador.android.soundrecorder;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Plays one record, or with "play all" every record in the list's order, through PlayerService.
 * Playing starts when the service's actionPerformed arrives.
 */
public class PlayerView extends Activity implements View.OnClickListener {

	private static final String TAG = "Sound Recorder";
	private static final int PROGRESS_INTERVAL = 250;
	/**
	 * Holds the files to play, in order; there is one entry unless play all is set, and the list
	 * stays empty when the folder can't be listed.
	 */
	private List<File> mRecords = new ArrayList<File>();
	private boolean mPlayAll;
	/**
	 * Indexes the entry in mRecords being played; it is also sent to the service as the file id,
	 * and the start button replays it after a stop.
	 */
	private int mIndex = 0;
	/**
	 * This is set only while paused by the start button. mProgressTask keeps polling while it
	 * holds, because isPlaying is false during a pause.
	 */
	private boolean mPaused = false;
	private IPlayerService mService;
	private RecorderPlayer mPlayer;
	private TextView mDateText;
	private ProgressBar mProgress;
	private TextView mDurationText;
	private ImageButton mStartButton;
	private ImageButton mStopButton;
	private final Handler mHandler = new Handler();

	private final IPlayerServiceCallback mCallback = new IPlayerServiceCallback.Stub() {
		public void actionPerformed(int startId) {
			// An empty list, such as play all with no files, leaves the screen idle with the start
			// button disabled from onCreate.
			if (!mRecords.isEmpty()) play(0);
		}
	};

	private final ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder binder) {
			mService = IPlayerService.Stub.asInterface(binder);
			mPlayer = new RecorderPlayer(mService);
			try {
				mService.registerCallback(mCallback);
			} catch (RemoteException e) {
				Log.e(TAG, "RemoteException on registering the player callback");
			}
			// The service is started only after the callback is registered, so the callback that
			// this start triggers reaches this screen.
			startService(new Intent(PlayerView.this, PlayerService.class));
		}

		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	/** Follows the playing record; at its end play all goes on with the next one. */
	private final Runnable mProgressTask = new Runnable() {
		public void run() {
			int position = mPlayer.getCurrentPosition();
			int duration = mPlayer.getDuration();
			// Max and progress are both in milliseconds; for a 3000 ms record polled at 1000 ms,
			// the bar is a third full and the text reads 0m 01s / 0m 03s.
			mProgress.setMax(duration);
			mProgress.setProgress(position);
			mDurationText.setText(SRMain.millisecondsToTimeFormat(position) + " / " + SRMain.millisecondsToTimeFormat(duration));
			// The end of a track is noticed when isPlaying reads false here. With play all and
			// entries left, the next one is played; otherwise stop resets the screen.
			if (mPaused || mPlayer.isPlaying()) {
				mHandler.postDelayed(this, PROGRESS_INTERVAL);
			} else if (mPlayAll && mIndex + 1 < mRecords.size()) {
				play(mIndex + 1);
			} else {
				stop();
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player);
		mDateText = (TextView) findViewById(R.id.progress_date);
		mProgress = (ProgressBar) findViewById(R.id.progress);
		mDurationText = (TextView) findViewById(R.id.progress_duration);
		mStartButton = (ImageButton) findViewById(R.id.progress_start);
		mStopButton = (ImageButton) findViewById(R.id.progress_stop);
		mStartButton.setOnClickListener(this);
		mStopButton.setOnClickListener(this);
		setControls(false, false);

		Bundle extras = getIntent().getExtras();
		mPlayAll = extras.getBoolean("play all");
		if (mPlayAll) {
			// listFiles gives null when the folder can't be read, for example with storage
			// unmounted, and that is treated as an empty list.
			File[] files = new File(SRMain.RecordPath).listFiles();
			if (files == null) {
				files = new File[0];
			}
			Arrays.sort(files, new SortFileByLastModify());
			for (File file : files) {
				// Subfolders are skipped, so only files are played.
				if (file.isFile()) {
					mRecords.add(file);
				}
			}
		} else {
			mRecords.add(new File(extras.getString("path")));
		}
		bindService(new Intent(this, PlayerService.class), mConnection, BIND_AUTO_CREATE);
	}

	private void play(int index) {
		// Whatever played before is stopped first, so the new path is set on an idle player.
		mPlayer.stop();
		mIndex = index;
		mPaused = false;
		File record = mRecords.get(index);
		try {
			// The path and id are set before start, so the service opens this record.
			mService.setFilePath(record.getPath());
			mService.setFileId(index);
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException on setting the record to play");
		}
		mPlayer.start();
		// If the service did not come up for this record, the screen falls back to the stopped
		// state and does not poll.
		if (!mPlayer.isServiceRunning()) {
			stop();
			return;
		}
		mDateText.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(record.lastModified())));
		setControls(true, true);
		// Posts the first poll at once; mProgressTask reposts itself from then on.
		mHandler.post(mProgressTask);
	}

	private void stop() {
		// Pending polls are removed first, so mProgressTask can't call play or stop again after
		// this.
		mHandler.removeCallbacks(mProgressTask);
		mPlayer.stop();
		mPaused = false;
		mProgress.setProgress(0);
		setControls(false, true);
	}

	/**
	 * The start button shows pause while playing and play otherwise; a control that can't act
	 * shows its disabled drawable.
	 */
	private void setControls(boolean playing, boolean canStart) {
		mStartButton.setEnabled(canStart);
		mStartButton.setImageResource(playing ? R.drawable.pause
				: canStart ? R.drawable.play : R.drawable.play_disable);
		// Stop is enabled while playing or paused; after a stop mPaused is false, so the button
		// shows stop_disable.
		mStopButton.setEnabled(playing || mPaused);
		mStopButton.setImageResource(playing || mPaused ? R.drawable.stop : R.drawable.stop_disable);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.progress_start:
			// One button cycles three ways: resume from a pause, pause while playing, and
			// otherwise replay the entry at mIndex.
			if (mPaused) {
				mPlayer.resume();
				mPaused = false;
				setControls(true, true);
			} else if (mPlayer.isPlaying()) {
				mPlayer.pause();
				mPaused = true;
				setControls(false, true);
			} else {
				play(mIndex);
			}
			break;
		case R.id.progress_stop:
			stop();
			break;
		default:
			break;
		}
	}

	public void onDestroy() {
		mHandler.removeCallbacks(mProgressTask);
		// The player and the callback are torn down only if the connection came up, but unbinding
		// runs either way.
		if (mService != null) {
			mPlayer.stop();
			try {
				mService.unregisterCallback(mCallback);
			} catch (RemoteException e) {
				Log.e(TAG, "RemoteException on unregistering the player callback");
			}
		}
		unbindService(mConnection);
		super.onDestroy();
	}
}
