/*
 * Plain public-field holder pairing a resource's file name and directory path with an isFile flag
 * that defaults to true.
 */
package com.kw;

public class ResourceData
{
	public String fileName = null;
	public String directoryPath = null;
	public boolean isFile = true;
	
	public ResourceData()
	{
	}
	
	public ResourceData(String fileName, String directoryPath, boolean isFile)
	{
		this.fileName = fileName;
		this.directoryPath = directoryPath;
		this.isFile = isFile;
	}
}
