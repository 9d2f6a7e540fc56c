// Stand-in for the WeChat share SDK's web page object: there is no WeChat app here.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
	/** 分享的网页地址 */
	public String webpageUrl;
}
