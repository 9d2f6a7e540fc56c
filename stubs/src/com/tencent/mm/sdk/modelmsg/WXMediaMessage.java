// Stand-in for the WeChat share SDK's media message: there is no WeChat app here; the message only
// holds what the sender put in it.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {
	public WXWebpageObject mediaObject;
	public String title;
	public String description;
	/** setThumbImage设置的缩略图 */
	public Bitmap thumbImage;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	/**
	 * The WeChat SDK turns the bitmap into thumbData bytes; this stub keeps the Bitmap itself.
	 */
	public void setThumbImage(Bitmap thumbImage) {
		this.thumbImage = thumbImage;
	}
}
