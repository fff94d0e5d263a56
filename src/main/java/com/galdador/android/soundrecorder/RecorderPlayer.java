/*
 * Wraps an IPlayerService binder so that callers can use plain calls without handling
 * RemoteException. Each method forwards exactly one call to the service. If the call throws
 * RemoteException, the method logs or prints it and then returns a default: false for the boolean
 * queries, 0 for the time queries, or nothing for the commands.
 */
package com.galdador.android.soundrecorder;

import android.os.RemoteException;
import android.util.Log;

public class RecorderPlayer {

	private static final String TAG = "Record Player Service";
	private IPlayerService mPlayerService;
	
    public RecorderPlayer(IPlayerService service) {
    	this.mPlayerService = service;
    }
    
    public boolean isPlaying() {
		boolean isplaying = false;
		try {
			isplaying = mPlayerService.isPlaying();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return isplaying;
	}
    
	public boolean isServiceRunning() {
		boolean service_is_running = false;
		try {
			service_is_running = mPlayerService.IsServiceRunning();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return service_is_running;
	}
	
	/**
	 * Returns 0 if the remote call fails. The service also returns 0 when it has no player, so
	 * callers cannot tell these two cases apart.
	 */
	public int getDuration(){
		int ret = 0;
		try {
			ret = mPlayerService.getDuration();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public int getCurrentPosition(){
		int ret = 0;
		try {
			ret = mPlayerService.getCurrentPosition();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return ret;
	}
    
	/**
	 * The service plays the path stored by its setFilePath method. This wrapper has no way to set
	 * that path, so it must be set on the service before calling this.
	 */
	public void start() {
		try {
			mPlayerService.startPlayer();
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException on starting media player service");
			e.printStackTrace();
		}
    }
	
	public void stop() {
		try {
			mPlayerService.stopPlayer();
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException on starting media player service");
			e.printStackTrace();
		}
    }
	
	/**
	 * The service ignores the pause call when no player exists.
	 */
	public void pause() {
		try {
			mPlayerService.pausePlayer();
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException on pausing media player service");
			e.printStackTrace();
		}
	}
	
	public void resume() {
		try {
			mPlayerService.resumePlayer();
		} catch (RemoteException e) {
			Log.e(TAG, "RemoteException on pausing media player service");
			e.printStackTrace();
		}
	}

}
