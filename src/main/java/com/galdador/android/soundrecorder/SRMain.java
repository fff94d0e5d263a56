/*
 * Shows the recordings kept in a fixed voice directory on external storage and lets the user
 * manage them. The record button starts an external sound recorder and waits for its result.
 * onActivityResult moves the returned file into the directory under a timestamp name and replaces
 * its database row through DataBaseManager. UpdateRecordList rebuilds mColl from the directory,
 * newest first, behind a leading entry at position 0 that a tap treats as play all, so list
 * positions from 1 map to files through getFilePath. The storage state, read at creation and from
 * media broadcasts while resumed, decides whether the list, the empty view or the busy text is
 * shown.
 */
package com.galdador.android.soundrecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore.MediaColumns;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SRMain extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, View.OnTouchListener{

	private final static String TAG = "Sound Recorder";
	/**
	 * Rows backing the list adapter, in list order. Position 0 is the entry added by
	 * PutItem(this), and file rows follow from 1. getFilePath and deleteAll index into this list
	 * by list position, so it must match what the adapter shows.
	 */
	private List<Map<String, Object>> mColl;
	private ImageButton mRecordButton;
	private static final String RecordDir = "/voice/";
	/**
	 * Assigned by checkRecordPath and ending in a slash, so a file name can be appended directly;
	 * code that reads it assumes checkRecordPath has already run.
	 */
	static String RecordPath;
	protected static final int MENU_DELETE_ALL = Menu.FIRST;
	protected static final int MENU_ABOUT = Menu.FIRST + 1;
	/**
	 * Request code that onActivityResult matches for the recorder's result.
	 */
	private static final int SOUND_RECORD = 5001;
	private LinearLayout mAddLayout;
	private LinearLayout mEmptyTextLayout;
	private ListView mRecordList;
	private LinearLayout mEmptyLayout;
	private MenuItem mAddDeleteAllItem;
	private DataBaseManager mDb;
	private TextView mSDcardText;
	private DataModel mDataModel = new DataModel();
	private MenuItem mAboutTaskItem;
	/**
	 * Wall-clock time in milliseconds before which a repeat no-storage toast is suppressed.
	 */
	private long mToastStopTime = 0;
    /**
     * Registered in onResume and unregistered in onPause, so media broadcasts arrive only while
     * the activity is in the foreground.
     */
    private BroadcastReceiver mReceiver = null;

	/**
	 * findViews must run before setListeners and setView, because both use the view fields it
	 * fills.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		mDb = new DataBaseManager(this);
		findViews();
		setListeners();
		setView();
	}
	
	private void findViews() {
		mRecordButton = (ImageButton) findViewById(R.id.recordButton);
		mRecordList = (ListView) findViewById(R.id.RecordList);
		mEmptyLayout = (LinearLayout) findViewById(R.id.EmptyLayout);
		mAddLayout = (LinearLayout) findViewById(R.id.AddLayout);
		mEmptyTextLayout = (LinearLayout) findViewById(R.id.EmptyTextLayout);
		mSDcardText = (TextView) findViewById(R.id.SdcardBusy);
		mColl = new ArrayList<Map<String, Object>>();
	}
	
	private void setListeners() {
		mRecordButton.setOnClickListener(this);
		mRecordList.setOnItemClickListener(this);
		mRecordList.setOnItemLongClickListener(this);
		mRecordButton.setOnTouchListener(this);

	}
		
	/**
	 * Maps the external storage state to a starting screen: shared gives the busy text, removed
	 * gives the empty view, mounted builds the list, and unmounted rechecks the state and offers
	 * to exit. Any other state is only logged.
	 */
	private void setView() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_SHARED)) {
			setViewMode(false);
		} else if (status.equals(Environment.MEDIA_REMOVED)
				|| status.equals(Environment.MEDIA_BAD_REMOVAL)) {
			setViewMode(true);
		} else if (status.equals(Environment.MEDIA_MOUNTED)) {
			UpdateRecordList();
		} else if (status.equals(Environment.MEDIA_UNMOUNTED)){
			if ( false == hasStorage()) {
				showNoStorageDialog();
			}
		} else {
			Log.d(TAG, "sd card: " + status);
		}
	}
	
	/**
	 * OK only dismisses the dialog; exit finishes the activity.
	 */
	private void showNoStorageDialog() 
	{
		new AlertDialog.Builder(this).setMessage(R.string.no_storage_msg)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).show(); 
	}

	private void showStorageFullDialog() 
	{
		new AlertDialog.Builder(this).setMessage(R.string.storage_is_full)
		.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).show(); 
	}
	
	/**
	 * Returns true when the directory already exists or mkdirs creates it. UpdateRecordList treats
	 * false as full storage.
	 */
	private boolean checkRecordPath() {
		RecordPath = Environment.getExternalStorageDirectory().getPath()
				+RecordDir;
		File fileDir = new File(RecordPath);
		return (false == fileDir.exists()) ? fileDir.mkdirs() : true;
	}
	
	/**
	 * Delete all is disabled without mounted storage. The About item is added only when some
	 * activity resolves the about action, so the startActivity call in onOptionsItemSelected has a
	 * target.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		mAddDeleteAllItem = menu.add(0, MENU_DELETE_ALL, 0, R.string.delete_all);
		mAddDeleteAllItem.setIcon(android.R.drawable.ic_menu_close_clear_cancel);	
		
		if(!hasStorage()){
			mAddDeleteAllItem.setEnabled(false);
		}
		
		PackageManager packageManager = getPackageManager();
        Intent intent = new Intent("com.galdador.action.ABOUT");
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            mAboutTaskItem = menu.add(0, MENU_ABOUT, 0, R.string.about);
            mAboutTaskItem.setIcon(android.R.drawable.ic_menu_info_details);
        }
		return true;
	}
	
    /**
     * About passes the title, version and updated extras from string resources. Every selection
     * returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
	        case MENU_DELETE_ALL:
	            deleteAllItem();
	            break;
	         case MENU_ABOUT:
	        	String title = getString(R.string.app_name);
				String version = getString(R.string.version);
				String updated = getString(R.string.buildid);
				Intent intent = new Intent("com.galdador.action.ABOUT");
				intent.putExtra("title", title);
				intent.putExtra("version", version);
				intent.putExtra("updated", updated);
				startActivity(intent);
	        default:
	            break;
        }
        return true;
    }

	/**
	 * Clears the pressed background that onTouch set. Without mounted storage, the toast shows at
	 * most once per 2000 ms: a click at 10000 shows it and sets the stop time to 12000, a click at
	 * 11500 shows nothing, and one at 12001 shows it again.
	 */
	@SuppressWarnings("static-access")
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.recordButton:
			mRecordButton.setBackgroundResource(R.drawable.recorder_button_normal);
			if (hasStorage() == true) {
			Intent recordIntent = new Intent(Intent.ACTION_GET_CONTENT);
			recordIntent.setClassName("com.android.soundrecorder", "com.android.soundrecorder.SoundRecorder");
			startActivityForResult(recordIntent, SOUND_RECORD);
			// Runs as soon as the recorder is launched; the new file is listed by the refresh in
			// onActivityResult.
			UpdateRecordList();
			}
			else {
				long current_time = System.currentTimeMillis();
			    if(mToastStopTime < current_time)
			    {
			    	mToastStopTime = current_time + 2000;
			    	Toast.makeText(this, R.string.no_storage,
				      Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Position 0 opens the player in play-all mode with an empty path; any other position passes
	 * the file path rebuilt from mColl.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			Intent intent = new Intent();

			intent.setClass(this, PlayerView.class);

			Bundle bundle = new Bundle();
			if (position != 0) {
				bundle.putBoolean("play all", false);
				bundle.putString("path", getFilePath(position));
			} else {
				bundle.putBoolean("play all", true);
				bundle.putString("path", "");
			}
			intent.putExtras(bundle);

			startActivity(intent);
	}
	
	/**
	 * The recorder returns a content URI, and its DATA column gives the file's path on disk. A
	 * null intent, as when no data comes back, changes nothing.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
			case SOUND_RECORD:
				if(data != null){
					Uri recordUri = data.getData();
					Cursor cursor = managedQuery(recordUri, null, null, null,null);
					cursor.moveToFirst();
					// read the file path of the new record from the data column
					String currentRecordedPath = cursor.getString(cursor.getColumnIndex(MediaColumns.DATA));
					// get file with the current path of newly added record from audio dir
					File newRecorder = new File(currentRecordedPath);
					// generate a new name and move the record into the record dir under that name
					String fileTitle = RecordPath + getRecordName() +"." + SRUtils.RECORD_TYPE;
					File renamFile = new File(fileTitle);
					if (!newRecorder.renameTo(renamFile)) {
						// the record stays where the recorder put it, with its database row
						break;
					}
					// delete the original record, otherwise there are two records in audio dir
					mDb.deleteByURI(recordUri);
					newRecorder.delete();
					UpdateRecordList();
					// The list is built from the directory, not the database, so the refresh above
					// already shows the moved file before its row is inserted.
					mDb.insert(renamFile);
				}
				break;
			default:
				break;
			}		
	}
	
	/**
	 * Only file rows open the delete dialog. Returning false for row 0 leaves the long press
	 * unconsumed.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position > 0) {
			openOptionsDialog(position);
		}
		return position > 0;
	}

	/**
	 * Uses local time to the second, so two names made in the same second are equal.
	 */
	public static String getRecordName() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
		Date today = new Date();
		return sdf.format(today);
	}

	/**
	 * Removing the list from itself empties it. Then every file without the record extension is
	 * deleted from the directory.
	 */
	public void clearRecordList() {
		mColl.removeAll(mColl);
		clearInValidFile();

	}

	/**
	 * If the directory cannot be made, the storage-full dialog replaces the list refresh.
	 */
	public void UpdateRecordList() {
		boolean isDirCreated = checkRecordPath();
		if (true == isDirCreated) {
			clearRecordList();
			addRecordList();
		}
		else {
			showStorageFullDialog();
		}
	}

	/**
	 * Sorts the directory entries newest first and rebuilds mColl: first the PutItem(this) entry,
	 * then one row per regular file with its name minus the extension, its duration text and its
	 * modification time. A new SimpleAdapter shows each row's record data entry.
	 */
	private void addRecordList() {
		File folder = new File(RecordPath);
		File[] listOfFiles = folder.listFiles();
		// Counts subdirectories too, so a directory holding only subfolders still shows the list
		// view with just its first entry.
		int length = listOfFiles.length;
		SortFileByLastModify SortFile = new SortFileByLastModify();
		Arrays.sort(listOfFiles, SortFile);
		showArray(listOfFiles);

		if (length > 0) {
			mRecordList.setVisibility(View.VISIBLE);
			mEmptyLayout.setVisibility(View.GONE);

			mColl = mDataModel.PutItem(this);

			for (int i = 0; i < length; i++) {

				if (listOfFiles[i].isFile()) {
					String name = listOfFiles[i].getName();
					long ntime = listOfFiles[i].lastModified();
					// Transfer opens each file to measure it; an unreadable file shows as 0m 00s.
					String fileSeconds = pathToTimeFormat(listOfFiles[i]
							.getPath());

                    // clearInValidFile has just removed names without the amr extension when
                    // storage is mounted, so a dot is normally present here; a name with no dot
                    // yields null.
                    String filename = SRUtils.getFileName(name);
					mColl = mDataModel.PutItem(filename, fileSeconds, ntime);
				}

				else if (listOfFiles[i].isDirectory()) {
					Log.d("FILE", "Directory " + listOfFiles[i].getName());
				}

			}

			SimpleAdapter adapter = new SimpleAdapter(this, mColl,
					android.R.layout.simple_list_item_1,
					new String[] { "record data" },
					new int[] { android.R.id.text1 });

			mRecordList.setAdapter(adapter);

		} else {
			mRecordList.setVisibility(View.GONE);
			mEmptyLayout.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Deletes every entry whose name lacks the amr extension, subdirectories included; File.delete
	 * fails on a non-empty directory, and that failure is only logged.
	 */
	private void clearInValidFile()
	{
		if (true == hasStorage())
		{
			File folder = new File(RecordPath);
			File[] tmpFiles = folder.listFiles();
			
			for (int i = 0; i < tmpFiles.length;i++)
			{
				File file = tmpFiles[i];
				if (false == SRUtils.isFileValid(file.getName()))
				{
					boolean delete = file.delete();
					if (!delete )
					{
						Log.d(TAG, "Delete file in " + RecordPath + " fail");
					}
				}
			}
		}

	}
	
	private void showArray(File[] listOfFiles) {
		
	}

	/**
	 * The list is rebuilt after the deletion, so positions held before it are no longer used.
	 */
	private void openOptionsDialog(final int fileIndex) {
		new AlertDialog.Builder(this).setMessage(R.string.delete_msg).setPositiveButton(
				android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deleteItem(fileIndex);
						UpdateRecordList();
					}
				}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show(); 
	}

	/**
	 * The database row is deleted by path even when the file is already gone.
	 */
	private void deleteItem(int fileIndex) {
		String filePath = getFilePath(fileIndex);
		File DeleteFile = new File(filePath);
		if (DeleteFile.exists()) {
			boolean delRecord = DeleteFile.delete();
			if (!delRecord) {
				Log.w(TAG, "Delete record failed ");
			}
		}
		// delete file row on database table
		mDb.delete(filePath);
	}
	
	/**
	 * Deletes list rows 1..num, and no row past the list's end. These match the files only while
	 * mColl mirrors the directory contents.
	 */
	private void deleteAll(int num) {
		// For example, num 3 with mColl holding the play-all entry and two files deletes rows 1
		// and 2, then stops because i + 1 reaches 3.
		for (int i = 0; i < num && i + 1 < mColl.size(); i++) {
			deleteItem(i + 1);
		}
	}

	private void deleteAllItem() {
		File folder = new File(RecordPath);
		File[] listOfFiles = folder.listFiles();
		// listFiles returns null when the directory cannot be listed; that counts as zero files
		// and leads to the no-records toast.
		final int fileNum = (listOfFiles == null) ? 0 : listOfFiles.length;

		if (fileNum > 0) {
			new AlertDialog.Builder(this).setMessage(R.string.delete_all_msg).setPositiveButton(
					android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							deleteAll(fileNum);
							UpdateRecordList();
						}
					}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show(); 
		} else {
			Toast
					.makeText(this, R.string.no_records2,
							Toast.LENGTH_SHORT).show();
		}
	}
	
	private String pathToTimeFormat(String path) {

		int duration = Transfer.getRecordDurtation(this, path);
		return millisecondsToTimeFormat(duration);
	}
	
	/**
	 * Rounds half up to whole seconds: 3725600 ms gives 3725 s, plus 1 because 600 is at least
	 * 500, so 3726 s, shown as 1h 02m 06s. 61499 ms gives 61 s, shown as 1m 01s, with no hours
	 * field.
	 */
	static String millisecondsToTimeFormat(int milliseconds) {

		int seconds = milliseconds / 1000;

		if (milliseconds % 1000 >= 500) {
			seconds++;
		}

		int hours = seconds / 3600;
		int minutes = (seconds % 3600) / 60;
		seconds = seconds % 60;

		return (hours != 0) ? String.format("%dh %02dm %02ds", hours, minutes,
				seconds) : String.format("%dm %02ds", minutes, seconds);

	}
	
	/**
	 * Rebuilds the file path from the row's record_name entry plus the record extension; fileIndex
	 * must be a list position of at least 1.
	 */
	private String getFilePath(int fileIndex) {
		return RecordPath
				+ mColl.get(fileIndex).get("record_name").toString() +"."+ SRUtils.RECORD_TYPE;
	}

	
	/**
	 * Only MEDIA_MOUNTED counts; a read-only mount does not.
	 */
	private boolean hasStorage() {
		return android.os.Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * Sets the pressed background on every touch event. Returning false lets the click still reach
	 * onClick, which restores the normal background.
	 */
	@SuppressWarnings("static-access")
	public boolean onTouch(View v, MotionEvent event) {
		
		v.setBackgroundResource(R.drawable.recorder_button_pressed);
		return false;

	}
    
	/**
	 * The null check keeps the same receiver from being unregistered twice.
	 */
	public void onPause() {
        if(mReceiver != null)
        {
            this.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.onPause();
    }
    
    /**
     * The file data scheme is needed because media broadcasts carry the mount point as a file URI.
     * Eject is in the filter, but the receiver acts only on mounted and unmounted.
     */
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addDataScheme("file");
        mReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                    if(action.equals(Intent.ACTION_MEDIA_MOUNTED))
                    {
                        setViewMode(true);
                    } else if(action.equals(Intent.ACTION_MEDIA_UNMOUNTED))
                    {
                        setViewMode(false);
                    }
            }
        };
        this.registerReceiver(mReceiver, intentFilter);
    }

	/**
	 * Mount true shows the empty view, and it refreshes the list only while storage reads as
	 * mounted. Mount false shows the busy text. Both storage branches show the same views.
	 */
	private void setViewMode(boolean mount) {

		boolean hasStroage = hasStorage();

		if (true == hasStroage) { // storage mounted -> mount: empty view and list refresh, unmount: busy text
			if (mount) {
				changeToEmptyView(true);
				UpdateRecordList();
			} else {
				changeToEmptyView(false);
			}
		} else { // no storage -> mount: empty view, unmount: busy text
			if (mount) {
				changeToEmptyView(true);
			} else {
				changeToEmptyView(false);
			}
		}
	}
	
	/**
	 * True when one or fewer blocks are free.
	 */
	private boolean isStorageFull() {
		File sdCardDir = Environment.getExternalStorageDirectory();
        StatFs fs = new StatFs(sdCardDir.getAbsolutePath());
		return fs.getAvailableBlocks() <= 1;
	}
	
	/**
	 * Both modes hide the list and show mEmptyLayout. Empty mode shows the add and empty-text
	 * layouts; the other mode shows the storage-busy text instead.
	 */
	private void changeToEmptyView(boolean empty) {
		if (empty) {
			mRecordList.setVisibility(View.GONE);
			mAddLayout.setVisibility(View.VISIBLE);
			mEmptyTextLayout.setVisibility(View.VISIBLE);
			mSDcardText.setVisibility(View.GONE);
			mEmptyLayout.setVisibility(View.VISIBLE);
		} else {
			mRecordList.setVisibility(View.GONE);
			mAddLayout.setVisibility(View.GONE);
			mEmptyTextLayout.setVisibility(View.GONE);
			mSDcardText.setVisibility(View.VISIBLE);
			mEmptyLayout.setVisibility(View.VISIBLE);
		}
	}
}
