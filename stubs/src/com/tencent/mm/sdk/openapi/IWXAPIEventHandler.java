// Stand-in for the WeChat share SDK's event handler: there is no WeChat app here; IWXAPI.handleIntent
// calls onResp with a response read from an intent (see WXAPIFactory).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
