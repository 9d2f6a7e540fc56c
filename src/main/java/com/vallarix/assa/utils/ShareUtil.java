/*
 * Holds the content of a pending share (title, link, description, thumbnail and a follow-up URL)
 * in one shared instance and sends it as a webpage message through the WeChat SDK. Callers fill
 * the fields with the setters, optionally load the thumbnail from cache or network, and then call
 * weixinShareUrl. setIconUrl downloads the image in a background task, stores it in the
 * "shareimage" ACache, and can open ShareAty once the icon is set. The instance keeps the last
 * context passed to getInstance, and openShareAty and the image lookups use it.
 */
package com.vallarix.assa.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.vallarix.assa.R;
import com.vallarix.assa.activity.BrowserAty;
import com.vallarix.assa.activity.ShareAty;
import com.vallarix.assa.activity.lockscreen.util.StringUtil;
import com.vallarix.assa.utils.cache.ACache;
import com.vallarix.assa.utils.cache.ImageFileCache;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.net.URL;

public class ShareUtil
{
	private Context ctx;
	/**
	 * When set, its webView loads afterUrl after a share request is sent.
	 */
	public BrowserAty browserAty;
	private IWXAPI wxApi;
	private String title;
	private String url;
	private String description;
	private String afterUrl;
	private Bitmap icon;
	private static ShareUtil instance = null;
	private static ACache aCache;
	private ImageFileCache imageFileCache;
	
	public static ShareUtil getInstance(Context ctx)
	{
		if (instance == null)
		{
			instance = new ShareUtil();
		}
		// Each call replaces the stored context and the static cache handle, even when the
		// instance already exists.
		instance.ctx = ctx;
		aCache = ACache.getACache(ctx, "shareimage");
		return instance;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	public String getUrl()
	{
		return url;
	}
	
	public void setUrl(String url)
	{
		this.url = url;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	public Bitmap getIcon()
	{
		return icon;
	}
	
	/**
	 * Returns at once; the icon is set, and ShareAty is opened if isOpen, later on the main
	 * thread. An empty URL does nothing at all, so ShareAty is not opened either.
	 */
	public void setIconUrl(String iconUrl,boolean isOpen)
	{
		if(!StringUtil.isEmpty(iconUrl)){
			ShareUtil.DownImageTask img = new DownImageTask(iconUrl,isOpen);
			img.execute();
		}
	}
	
	public void setIcon(Bitmap icon)
	{
		this.icon = icon;
	}
	
	public void openShareAty(){
		ComUtil.getInstance().startAty(ctx, ShareAty.class, null);
	}
	
	public void setIconFromCache(String imageName)
	{
		if (!StringUtil.isEmpty(imageName))
		{
			// A bare file name, with no "http" and no "/", becomes a server image URL. For
			// example, "a.png" becomes the assa.server base plus
			// "/smartservice/image?filename=a.png".
			if(imageName.indexOf("http")==-1&&imageName.indexOf("/")==-1){
				imageName = System.getProperty("assa.server", "https://www.app-server.example") + "/smartservice/image?filename=" + imageName;
			}
			if (imageFileCache == null)
			{
				imageFileCache = new ImageFileCache(ctx);
			}
			icon = imageFileCache.getImage(imageName);
		}
	}
	
	/**
	 * Takes the bitmap for imgUrl from ACache, or downloads, decodes and caches it. The result
	 * goes into the bitmap field, and onPostExecute reads that field rather than its result
	 * argument.
	 */
	private class DownImageTask extends AsyncTask<Void, Void, Object>
	{
		private String imgUrl;
		private Bitmap bitmap;
		private boolean isOpen;
		
		public DownImageTask(String imgUrl,boolean isOpen)
		{
			this.imgUrl = imgUrl;
			this.isOpen=isOpen;
		}
		
		@Override
		protected Object doInBackground(Void... params)
		{
			Bitmap bitmap;
			try{
				if(aCache==null){
					aCache = ACache.getACache(ctx, "shareimage");
				}
				bitmap = aCache.getAsBitmap(imgUrl);
				if (bitmap != null)
				{
					this.bitmap = bitmap;
				}
                else
                {
                    try
                    {
                          InputStream is = new URL(this.imgUrl).openStream();
                          bitmap = BitmapFactory.decodeStream(is);
                          is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    this.bitmap = bitmap;
                    // This line is also reached after a failed download, with bitmap still null.
                    aCache.put(imgUrl, bitmap);

                }
			}catch(Exception e){
				bitmap=null;
			}
			return bitmap;
		}
		
		protected void onPostExecute(Object result)
		{
			if(bitmap!=null){
				setIcon(bitmap);
			}
			// Opens the share screen whether or not an image was obtained.
			if(isOpen){
				openShareAty();
			}
		}
	}
	
	public String getAfterUrl()
	{
		return afterUrl;
	}
	
	public void setAfterUrl(String afterUrl)
	{
		this.afterUrl = afterUrl;
	}
	
	public void weixinShareUrl(Context ctx, int flag)
	{
		if (wxApi == null)
		{
			// The API object is created and registered on the first share only, then reused.
			wxApi = WXAPIFactory.createWXAPI(ctx, "WX_APP_ID_PLACEHOLDER");
			wxApi.registerApp("WX_APP_ID_PLACEHOLDER");
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = this.url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = StringUtil.isEmpty(this.title) ? "爱赏" : this.title;
		msg.description = StringUtil.isEmpty(this.description) ? "爱赏让生活健康快乐" : this.description;
		if (this.icon == null)
		{
			// With no icon set, the bundled share_icon drawable is used and kept for later shares.
			this.icon = Convert.drawableToBitmap(ctx, R.drawable.share_icon);
		}
		msg.setThumbImage(this.icon);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// A flag of 0 sends to a chat session; any other value posts to the timeline.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
		
		// afterUrl is loaded as soon as sendReq returns.
		if (!StringUtil.isEmpty(this.afterUrl)&&browserAty!=null)
		{
			browserAty.webView.loadUrl(this.afterUrl);
		}
	}
}
