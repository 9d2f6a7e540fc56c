// Stand-in for the WeChat share SDK's API factory: there is no WeChat app here.
// - registerApp succeeds; app ids are not checked.
// - sendReq succeeds without a WeChat app: it keeps the request in WXAPIFactory.lastReq and returns
//   true. Nothing is shared and no response comes back by itself.
// - handleIntent reads a response from the intent's extras: int extra "errCode" (a
//   BaseResp.ErrCode value) becomes BaseResp.errCode and goes to handler.onResp; it returns true.
//   An intent without "errCode" is not handled: it returns false and calls nothing.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
	/** 最近一次sendReq发送的请求，供测试读取 */
	public static BaseReq lastReq;

	public static IWXAPI createWXAPI(Context ctx, String appId) {
		return createWXAPI(ctx, appId, false);
	}

	/**
	 * This stub ignores checkSignature and appId; the WeChat SDK uses checkSignature to verify the
	 * installed WeChat app's signature.
	 */
	public static IWXAPI createWXAPI(Context ctx, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				lastReq = req;
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (!intent.hasExtra("errCode")) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra("errCode", 0);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
