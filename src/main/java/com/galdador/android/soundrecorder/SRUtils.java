/*
 * Splits file names at their last dot and recognises recordings by their amr extension.
 */
package com.galdador.android.soundrecorder;

public class SRUtils {
	
    public static final String RECORD_TYPE = "amr";
    
	public static String getFileName(String name) {
		
		int offset = name.lastIndexOf(".");
		return (offset != -1 ? name.substring(0,offset) : null);
	}
	
	/**
	 * A name with no dot returns null, and a trailing dot returns an empty string; isFileValid
	 * rejects both, and its match is case-sensitive.
	 */
	public static String getFileExt(String name) {
		int offset = name.lastIndexOf(".")+1;
		return (offset > 0 ? name.substring(offset, name.length()) : null);
	}
	
	public static boolean isFileValid(String name) 
	{
		return RECORD_TYPE.equals(getFileExt(name));
	}

}
