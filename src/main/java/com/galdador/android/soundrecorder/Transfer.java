/*
 * Reads an audio file's length in milliseconds by preparing a throwaway MediaPlayer on it.
 * IllegalStateException and IOException are logged and give 0, and the player is released on every
 * path.
 */
package com.galdador.android.soundrecorder;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class Transfer {

	private static final String TAG = "Sound Recorder";
	
	public static int getRecordDurtation(Context cxt, String path){

		MediaPlayer rec = new MediaPlayer();
		int duration = 0;

		try {
			rec.setDataSource(path);
			rec.prepare();
			duration = rec.getDuration();
		} catch (IllegalStateException e) {
			Log.e(TAG,"MediaPlayer IllegalStateException: "+e);

		} catch (IOException e) {
			Log.e(TAG,"MediaPlayer IOException:"+e);
		} finally {
			rec.release();
		}
		return duration;
	}
}
