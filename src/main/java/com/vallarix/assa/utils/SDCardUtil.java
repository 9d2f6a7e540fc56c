/*
 * Wraps file work on external storage: finding its root path, trimming cache directories,
 * measuring free space, opening files and loading images. getInstance creates the single instance
 * and, only then, stores the storage root in a static field. NewFile and NewFileOutputStream use
 * that stored root, while both removeFile variants read the root again on every call. An empty
 * root means storage is not mounted; most methods then do nothing or return null or false.
 */
package com.vallarix.assa.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import com.vallarix.assa.R;
import com.vallarix.assa.business.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Comparator;

public class SDCardUtil
{
	private static SDCardUtil instance = null;
	private static String SDCardPath;
	
	public static SDCardUtil getInstance()
	{
		if (instance == null)
		{
			instance = new SDCardUtil();
			SDCardPath = instance.getSDCardPath();
		}
		return instance;
	}
	
	/**
	 * Deletes a regular file outright. A directory is deleted only when it is empty; otherwise
	 * each direct child is deleted and the directory itself stays. Deletion is not recursive, so a
	 * nested non-empty folder survives. Exceptions are swallowed.
	 */
	public void removeFile(String dirPath)
	{
		String SDCardPath = getSDCardPath();
		try
		{
			if (SDCardPath != "")
			{
				File f = new File(SDCardPath + dirPath);
				if (f.isFile())
				{
					f.delete();
				}
				else if (f.isDirectory())
				{
					File[] cs = f.listFiles();
					if (cs == null || cs.length == 0)
					{
						f.delete();
					}
					else
					{
						for (int i = 0; i < cs.length; i++)
						{
							cs[i].delete();
						}
					}
				}
			}
			
		}
		catch (Exception e)
		{}
		
	}
	
	/**
	 * Trims a cache directory. It totals the sizes of files matching suffix, and when that total
	 * exceeds fileMaxSize megabytes or less than 10 MB is free, it deletes the oldest files.
	 * Returns true if the directory cannot be listed, or if free space afterwards exceeds
	 * fileMaxSize MB. Returns false when storage is unmounted.
	 */
	public boolean removeFile(String dirPath, int fileMaxSize, String suffix)
	{
		String SDCardPath = getSDCardPath();
		boolean res = false;
		if (SDCardPath != "")
		{
			int dirSize = 0;
			File dirFile = new File(SDCardPath + dirPath);
			File[] filelist = dirFile.listFiles();
			if (filelist == null)
			{
				res = true;
			}
			else if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
			{
				for (int i = 0; i < filelist.length; i++)
				{
					if (suffix == null || suffix == "" || filelist[i].getName().contains(suffix))
					{
						dirSize += filelist[i].length();
					}
				}
				
				// fileMaxSize is in megabytes; for example, 5 gives a limit of 5242880 bytes.
				if (dirSize > fileMaxSize * 1024 * 1024 || 10 > freeSpaceOnSd())
				{
					// For example, 10 files give (int)(4.0 + 1) = 5 files to delete, and 1 file
					// gives 1.
					int removeFactor = (int) ((0.4 * filelist.length) + 1);
					// Ascending modification time puts the oldest files first.
					Arrays.sort(filelist, new FileLastModifSort());
					for (int i = 0; i < removeFactor && i < filelist.length; i++)
					{
						// Files that don't match suffix still count toward removeFactor, so fewer
						// than removeFactor files may actually be removed.
						if (suffix == null || filelist[i].getName().contains(suffix))
						{
							filelist[i].delete();
						}
					}
				}
				if (freeSpaceOnSd() > fileMaxSize)
				{
					res = true;
				}
			}
		}
		return res;
	}
	
	public void cleanCache(Context ctx,String resultJsonName)
	{
		// Removes the cached entry named resultJsonName under the current member's datacache
		// folder.
		removeFile("/vallarix/assa/datacache/" + UserInfo.getEnMemberID(ctx) + "/" + resultJsonName);
	}
	
	public String getSDCardPath()
	{
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist)
		{
			sdDir = Environment.getExternalStorageDirectory();
		}
		// An empty string tells callers that storage is not mounted.
		return sdDir != null ? sdDir.toString() : "";
	}
	
	public int freeSpaceOnSd()
	{
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Available blocks times block size gives bytes; dividing by 1048576 and truncating gives
		// whole megabytes.
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat.getBlockSize()) / (1024 * 1024);
		return (int) sdFreeMB;
	}
	
	@SuppressWarnings("rawtypes")
	private class FileLastModifSort implements Comparator<File>
	{
		public int compare(File arg0, File arg1)
		{
			// Sorts ascending by lastModified, using explicit comparison instead of subtracting
			// the long values.
			return arg0.lastModified() > arg1.lastModified() ? 1 : arg0.lastModified() == arg1.lastModified() ? 0 : -1;
		}
	}
	
	public File NewFile(String path)
	{
		// Uses the root stored by getInstance, and returns null if storage was unmounted at that
		// time.
		return SDCardPath == "" ? null : new File(SDCardPath + path);
	}
	
	// 向SD卡中保存数据
	public FileOutputStream NewFileOutputStream(String path)
	{
		FileOutputStream stream = null;
		if (SDCardPath != "")
		{
			try
			{
				// Creates or truncates the file. Any failure, such as a missing parent directory,
				// leaves stream null.
				stream = new FileOutputStream(SDCardPath + path);
			}
			catch (Exception e)
			{}
		}
		return stream;
	}
	
	public Uri getUriFromImage(Context ctx, String path, String name)
	{
		// path and name are joined as given, so path must begin and end with a separator.
		String imageDirectoryPath = Environment.getExternalStorageDirectory().getAbsolutePath() + path + name;
		return Uri.fromFile(new File(imageDirectoryPath));
	}
	
	public Bitmap getBitmapFromImage(Context ctx, String path, String name)
	{
		Bitmap bitmap;
		try
		{
			String imageDirectoryPath = Environment.getExternalStorageDirectory().getAbsolutePath() + path + name;
			ContentResolver cr = ctx.getContentResolver();
			bitmap = MediaStore.Images.Media.getBitmap(cr, Uri.fromFile(new File(imageDirectoryPath)));
			
		}
		catch (Exception e)
		{
			// If loading fails for any reason, the launcher icon bitmap is returned instead.
			bitmap = Convert.drawableToBitmap(ctx, R.drawable.ic_launcher);
		}
		return bitmap;
	}
}
