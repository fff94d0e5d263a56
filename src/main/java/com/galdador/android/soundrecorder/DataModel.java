/*
 * Keeps one growing list of maps that back a list of recordings, one map per row. Each PutItem
 * call appends a new map to the same shared list and returns that list, so the caller sees every
 * row added so far. Recording rows fill the keys "record_name" and "record data", while the
 * play-all row sets only "record data".
 */
package com.galdador.android.soundrecorder;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DataModel{
	private ArrayList<Map<String, Object>> mColl=new ArrayList<Map<String, Object>>();			
	
	public DataModel() {
		
	}
	
	public ArrayList<Map<String, Object>> PutItem(String display_name,String duration,long time){		
		Map<String, Object> mItem = new HashMap<String, Object>();
		
		mItem.put("record_name", display_name);
		// The row text is the date in yyyy-MM-dd, in the device's default time zone, followed by a
		// comma, two spaces and the duration string.
		mItem.put("record data", listviewItemFormat(time)+",  "+duration);
		
		mColl.add(mItem);
        return mColl;		
	}
	
	/**
	 * Adds a row holding only the localized play-all label.
	 */
	public ArrayList<Map<String, Object>> PutItem(Context ctx){ // put play all item in the list
		Map<String, Object> mItem = new HashMap<String, Object>();
		
		String play_all=ctx.getString(R.string.play_all);
		mItem.put("record data", play_all);
		
		mColl.add(mItem);
        return mColl;		
	}

	private String listviewItemFormat(long time)
	{
		Date date = new Date(time);
		SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}	
		    	
}
