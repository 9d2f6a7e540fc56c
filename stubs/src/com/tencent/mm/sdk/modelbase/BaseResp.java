// Stand-in for the WeChat share SDK's response class: there is no WeChat app here. A response is
// made by IWXAPI.handleIntent from an intent's extras (see WXAPIFactory).
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	/** 结果码，取值见ErrCode */
	public int errCode;

	public interface ErrCode {
		int ERR_OK = 0;
		/**
		 * The WeChat SDK has ERR_USER_CANCEL -2 and ERR_AUTH_DENIED -4; this stub uses -1 and -2.
		 */
		int ERR_USER_CANCEL = -1;
		int ERR_AUTH_DENIED = -2;
	}
}
