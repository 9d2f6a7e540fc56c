/*
 * Looks up an image URL in universal-image-loader's disk cache and decodes the cached file into a
 * Bitmap, so an image that was downloaded earlier can be shown without a network request.
 */
package com.vallarix.assa.utils.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;

/**
 * Reads images that ImageLoader has already shown from universal-image-loader's disk cache,
 * without going to the network.
 */
public class ImageFileCache
{
	public ImageFileCache(Context ctx)
	{
	}
	
	/**
	 * 取得已缓存的图片，没有缓存时返回null
	 */
	public Bitmap getImage(String url)
	{
		// A null file means the URL is not in the disk cache; decodeFile can still return null
		// when the cached file cannot be decoded.
		File file = DiskCacheUtils.findInCache(url, com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache());
		return file == null ? null : BitmapFactory.decodeFile(file.getPath());
	}
}
