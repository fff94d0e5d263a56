/*
 * Orders files newest first by modification time; equal times compare as 0.
 */
package com.galdador.android.soundrecorder;

import java.io.File;
import java.util.Comparator;

public class SortFileByLastModify implements Comparator<File>
{
	public int compare(File file1, File file2) 
	{
		int ret = 0;
		if (file1.lastModified() < file2.lastModified())
			ret = 1;
		else if (file1.lastModified()  > file2.lastModified())
			ret = -1;
		return ret;
	}
}
