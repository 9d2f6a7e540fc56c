/*
 * Turns either a full URL or a bare image file name into a URL and hands it, with the target
 * ImageView, to universal-image-loader's global instance, which loads and displays it
 * asynchronously.
 */
package com.vallarix.assa.utils.cache;

import android.app.Activity;
import android.widget.ImageView;

/**
 * Shows server images through universal-image-loader, which AssaApplication sets up with memory
 * and disk caching; ImageFileCache reads the same disk cache.
 */
public class ImageLoader
{
	private static ImageLoader instance = null;
	
	public static ImageLoader getInstance()
	{
		if (instance == null)
		{
			instance = new ImageLoader();
		}
		return instance;
	}
	
	/**
	 * 加载图片：网址（与DownImageTask的判断相同）直接加载；只有文件名时，从服务器的图片地址加载
	 */
	public void load(Activity aty, String urlOrFileName, ImageView imageView)
	{
		String url = urlOrFileName;
		if (!url.startsWith("http") && !url.contains("www."))
		{
			// The server root comes from the system property assa.server, so tests can point it
			// elsewhere; the file name is appended as is, without URL encoding.
			url = System.getProperty("assa.server", "https://www.shop-server.example") + "/smartservice/image?filename=" + url;
		}
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView);
	}
}
