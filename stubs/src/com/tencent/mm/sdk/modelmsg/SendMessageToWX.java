// Stand-in for the WeChat share SDK's send-message request: there is no WeChat app here.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

	public static class Req extends BaseReq {
		/** 发送到聊天会话 */
		public static final int WXSceneSession = 0;
		/** 发送到朋友圈 */
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		/** WXSceneSession或WXSceneTimeline */
		public int scene;
	}
}
