package com.kw;

import com.rkw.IniFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/*
 * This class is used to share variables that are used across
 * multiple screens.  It is generally initialized in the main
 * loop and then updated as needed.
 * 
 */

public class AiojarGlobal 
	{
	/**
	 * Created on the first getInstance call and shared by every screen afterwards.
	 */
	private static AiojarGlobal singleton = null;	
	
	/**
	 * Private constructor to prevent instantiation.
	 */
	private AiojarGlobal()
		{
		initGlobals();
		}
		
	/**
	 * This is where global variables are set to initial values.
	 */	
	private void initGlobals()
		{
		aiojarVersion = getVersion();
		}
	
	/**
	 * Null until the main window's constructor assigns a project. Handlers that use it assume that
	 * has happened.
	 */
	public  IniFile prj = null;  // Project INI file
	public String aiojarVersion = null;  // The version of aiojar
	public String osName        = null;  // OS Name
	
	public static AiojarGlobal getInstance()
		{	
		if( singleton == null )
	    {
	        synchronized ( AiojarGlobal.class )
	        {
	            singleton = new AiojarGlobal();
	        }
    	}
    
    return singleton;
	  }
	
	/**
	 * Joins every non-blank line of vdate.dat that does not start with '#', each followed by a
	 * space. Lines "a" and "b" give "a b ".
	 */
	private String getVersion()
		{
		String ver = "Unknown";
		
		File f = new File("vdate.dat");
		if (f.exists() == true)
			{
			try (BufferedReader in = new BufferedReader(new FileReader(f))) {
				String str;
				// ver is reset to null so that a file with only blank or comment lines ends up as
				// "Unknown" below.
				ver = null;
				while ((str = in.readLine()) != null)
					{
					str = str.trim();
					if (str.length() > 0)
						{
						if (str.charAt(0) != '#')
							{
							if (ver == null)
								ver = str + " ";
							else
								ver += str + " ";
							}
						}
					}
			} 
			catch (IOException e) 
				{
				e.printStackTrace();
				}
			}
		
		// file held no usable lines or could not be read
		if (ver == null)
			ver = "Unknown";
		
		// Quotes are removed first, so the eight leading characters dropped are counted without
		// them.
		if (ver.equals("Unknown"))
			return ver;
		else
			return ver.replace("\"", "").substring(8);
		}
	}
