package com.galdador.android.soundrecorder;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files newest first by lastModified. Equal times compare as 0.
 */
public class SortFileByLastModify implements Comparator<Object>
{
	public int compare(Object file1, Object file2) 
	{
		int ret = 0;
		if (((File) file1).lastModified() < ((File) file2).lastModified())
			ret = 1;
		else if (((File) file1).lastModified()  > ((File) file2).lastModified())
			ret = -1;
		return ret;
	}
}
