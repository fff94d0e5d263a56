package com.galdador.android.soundrecorder;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

/**
 *
 * This class is used to instantiate a service called from the AIDL interface of 
 * <code>IPlayerService</code>. 
 * 
 * 
 */
public class PlayerService extends Service {
    private static final String TAG = "Media Player Service";
    /**
     * True from the start of startPlayer until stop or a failed start. stopPlayer checks it, so a
     * second stop does nothing.
     */
    private boolean mIsRunning = false;

    private MediaPlayer mPlayer;
    /**
     * Reset to "" after every stop or failed start, so setFilePath must be called again before
     * each start.
     */
    private String mFilePath = ""; // Input file to be played
    /**
     * -1 means no file. getFileId reports -1 whenever there is no player, even if an id was set.
     */
    private int mFileId = -1;          // File ID for this file
    
    /** AIDL service implementation */
    private final IPlayerService.Stub mBinder = new IPlayerService.Stub() {
        /**
         * Method that starts playback of the file set by setFilePath(). On failure the
         * player is released and the service is marked as not running.
         */
    	public void startPlayer() {
    		// Set before prepare, so IsServiceRunning already reports true while the synchronous
    		// prepare blocks this call.
    		mIsRunning = true;
    		mPlayer = new MediaPlayer();
            try {            	
            	// MediaPlayer needs this order: data source, then prepare, then start.
            	mPlayer.setDataSource(mFilePath);
            	mPlayer.prepare();
            	mPlayer.start();            	
            } catch (IllegalStateException e) {
                Log.e(TAG, "MediaPlayer IllegalStateException: " + e);
                mPlayer.release();
                mPlayer = null;
                mFilePath = "";
                mIsRunning=false;            	
            } catch (IOException e) {
                Log.e(TAG, "MediaPlayer IOException: " + e);
                // Only an IOException, such as a missing file, shows a toast. The
                // IllegalStateException path only logs.
                Toast.makeText(PlayerService.this, R.string.file_no_exist, Toast.LENGTH_SHORT).show();
                mPlayer.release();
                mPlayer = null;
                mFilePath = "";
                mIsRunning=false;                  
            }        			
    	}
    	
        /**
         * Method that stops playback and releases the player.
         * @see #startPlayer()
         */
    	public void stopPlayer() {
    		if (mIsRunning) {
    			mIsRunning = false;
    			mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
                mFilePath = "";             			
    		}    		
    	}
    				    	
        /**
         * Register a listener for the <code>IPlayerServiceCallback</code> interface.
         * @param cb The listener to register.
         * @see IPlayerServiceCallback
         */    	
        public void registerCallback(IPlayerServiceCallback cb) {
            // Null listeners are ignored. RemoteCallbackList also drops a listener once its
            // process dies.
            if (cb != null) mCallbacks.register(cb);
            
        }
        /**
         * Unregister a listener for the <code>IPlayerServiceCallback</code> interface.
         * @param cb The listener to unregister.
         * @see IPlayerServiceCallback
         */    	
        public void unregisterCallback(IPlayerServiceCallback cb) {
            if (cb != null) mCallbacks.unregister(cb);
        }
                    
        public boolean IsServiceRunning() {
        	return mIsRunning;
        }
        
        public void setFilePath(String filepath) {
        	mFilePath = filepath;
        }
        
        public int getCurrentPosition(){
        	// With no player, position and duration are 0 and isPlaying is false, so polling after
        	// a stop or failed start gets neutral values.
        	return mPlayer!=null?mPlayer.getCurrentPosition():0;
        }
        
        public int getDuration(){
        	return mPlayer!=null?mPlayer.getDuration():0;
        }
        
        public boolean isPlaying(){
        	return mPlayer!=null && mPlayer.isPlaying();
        }
        
        public int getFileId() {
            return mPlayer!=null?mFileId:-1;
        }
        
        public void setFileId(int file_id) {
        	mFileId = file_id;
        }
        
		@Override
		public void resumePlayer() throws RemoteException {
			if (mPlayer != null) mPlayer.start();
		}
		@Override
		public void pausePlayer() throws RemoteException {
			if (mPlayer != null) mPlayer.pause();
		}
    };
        
    /**
     * RemoteCallbackList to keep track of current service callback listeners.
     */
    final RemoteCallbackList<IPlayerServiceCallback> mCallbacks = new RemoteCallbackList<IPlayerServiceCallback>();    	
    
    @Override
    public void onCreate() {
        super.onCreate();
    }
        
    @Override
    public void onStart(Intent intent, int startId) {
         // Each startService call broadcasts its startId to every registered listener.
         callback(startId);
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Notifies registered callback listeners that something has changed
     * 
     */
    void callback(int startId)
    {
        // beginBroadcast takes a snapshot and must be paired with finishBroadcast. Only one
        // broadcast can run at a time.
        final int N = mCallbacks.beginBroadcast();
        for (int i=0; i<N; i++) {
            try {            	
                mCallbacks.getBroadcastItem(i).actionPerformed(startId);
            } catch (RemoteException e) {
            	// A failing listener is logged and skipped, and the rest are still notified.
            	Log.e(TAG, "RemoteException on media player service callback get broadcast item");
                e.printStackTrace();
            }
        }
        mCallbacks.finishBroadcast();        
    }    

}
