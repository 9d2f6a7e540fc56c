// Stand-in for the WeChat share SDK's request base class: there is no WeChat app here.
package com.tencent.mm.sdk.modelbase;

/**
 * Unlike the WeChat SDK's BaseReq, this stub declares no abstract getType.
 */
public abstract class BaseReq {
	/** 请求的事务标记 */
	public String transaction;
}
