/*
 * Downloads a URL into a folder on the SD card. load resolves the folder through SDCardUtil, names
 * the file after the URL and shows a start toast. It then copies the stream on a plain background
 * thread and posts the result toast back through runOnUiThread.
 */
package com.vallarix.assa.utils;

import android.app.Activity;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads a file that a web page offers into a folder on the SD card, in a background thread.
 */
public class Download
{
	private Activity aty;
	
	public Download(Activity aty)
	{
		this.aty = aty;
	}
	
	/**
	 * 下载url到SD卡的dir目录（如"/vallarix/assa/download/"），文件名取自url；开始和结束时提示
	 */
	public void load(final String url, String dir)
	{
		File folder = SDCardUtil.getInstance().NewFile(dir);
		// NewFile returns null when the SD card is unavailable.
		if (folder == null)
		{
			ComUtil.getInstance().toast(aty, "SD卡不可用，无法下载");
			return;
		}
		folder.mkdirs();
		// With no content-disposition or MIME type, the name comes from the URL path; for example
		// ".../a/report.pdf" gives "report.pdf". FileOutputStream truncates, so an existing file
		// with that name is overwritten.
		final File file = new File(folder, URLUtil.guessFileName(url, null, null));
		ComUtil.getInstance().toast(aty, "开始下载" + file.getName());
		new Thread()
		{
			@Override
			public void run()
			{
				String msg;
				try
				{
					InputStream in = new URL(url).openStream();
					FileOutputStream out = new FileOutputStream(file);
					// The copy moves up to 4096 bytes per read until read returns -1 at the end of
					// the stream.
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1)
					{
						out.write(buffer, 0, len);
					}
					out.close();
					in.close();
					msg = "下载完成，已保存到" + file.getPath();
				}
				catch (IOException e)
				{
					// Any IOException lands here, including MalformedURLException for a malformed
					// url.
					msg = "下载失败，请稍后再试";
				}
				final String result = msg;
				// The toast is posted to the UI thread from this worker thread.
				aty.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						ComUtil.getInstance().toast(aty, result);
					}
				});
			}
		}.start();
	}
}
