/*
 * Holds one workflow instance's index values by sequence number, filling skipped positions with
 * empty strings; getIndexValue throws for a sequence past the end.
 */
package com.torretro.dms.archiver;

import java.util.ArrayList;

public class WorkflowInstanceObject
{
	ArrayList indexValues = new ArrayList();
	public void setIndexValue(int seq, String value)
	{
		int length = indexValues.size();
		if (seq >= length)
		{
			for(int i = length; i <= seq; i++)
				indexValues.add(i, "");
		}
		indexValues.set(seq, value);
	}
	public String getIndexValue(int seq){
		return (String) indexValues.get(seq);
	}
}
