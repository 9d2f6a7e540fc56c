/*
 * Receives the WeChat SDK callback after a share, shows a toast for the result code, and closes
 * itself. StaticVariables.shareCoupon is shared state set elsewhere: when it is present on
 * success, shareCoupon may ask the server, through a BaseTask, for points earned by the share.
 * Points are requested only if the last recorded share is missing or is earlier than
 * DateUtil.getStartTime(); then CouponShareAty opens with the gained and current points. The
 * shared coupon map is cleared on every path before the activity finishes.
 */
package com.vallarix.assa.wxapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.vallarix.assa.activity.coupon.CouponShareAty;
import com.vallarix.assa.task.BaseTask;
import com.vallarix.assa.utils.ComUtil;
import com.vallarix.assa.utils.DateUtil;
import com.vallarix.assa.utils.StaticVariables;
import com.vallarix.assa.utils.json.JSONObject;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Date;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		// Hands the callback carried in the launch intent to onReq or onResp, with this activity
		// as the handler.
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq arg0) {

	}
	
	/**
	 * 分享完毕之后，返回到原来的应用去	 
	 */
	@Override
	public void onResp(BaseResp resp) {
		ComUtil comutil = ComUtil.getInstance();
		// Result codes other than the three below show no toast, but still reach the clearing and
		// finish that follow.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			if(StaticVariables.shareCoupon!=null){
				shareCoupon(comutil);
			}else{
				comutil.toast(this, "分享成功 ");
			} 
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			comutil.toast(this, "分享取消");
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			comutil.toast(this, "分享拒绝");
			break;
		} 
		// A coupon share ends with any answer; only a successful one gained its points above.
		StaticVariables.shareCoupon = null;
		WXEntryActivity.this.finish(); 
	}
	
	/**
	 * 分享礼券
	 */
	private void shareCoupon(final ComUtil comutil) { 
		try{
			Date lastShareAt = null;
			try{
				// lastShareAt is read only when the key is present; otherwise it stays null, which
				// also allows a points request.
				if(StaticVariables.shareCoupon.containsKey("lastShareAt")){
					lastShareAt = DateUtil.longToDate(StaticVariables.shareCoupon.get("lastShareAt"));
			    } 
			
				if(lastShareAt==null || lastShareAt.before(DateUtil.getStartTime())){
					BaseTask task = new BaseTask(this, "gainPointsByShareCoupon");
					// The ID is copied into the query before the finally block nulls the shared
					// map, so the task's callbacks do not depend on that map.
					task.queryMap.put("couponshareID", StaticVariables.shareCoupon.get("couponshareID")); 
					task.setOnResultListener(new BaseTask.onResultListener() { 
						@Override
						public void onSuccess(JSONObject result, Context ctx) {
							// Both keys are needed to open CouponShareAty with their values as
							// strings; a reply lacking either, or a failed request, still reports
							// the share as successful.
							if (result.has("gainPoints") && result.has("myPoints")) {
								Bundle bundle = new Bundle();
								bundle.putString("gainPoints", result.get("gainPoints").toString());
								bundle.putString("myPoints", result.get("myPoints").toString());
								comutil.startAty(ctx, CouponShareAty.class, bundle);
							} else {
								comutil.toast(ctx, "分享成功 ");
							}
						}

						@Override
						public void onFail(Context ctx) {
							comutil.toast(ctx, "分享成功 ");
						}
					});
					task.execute();
				}else{
					comutil.toast(this, "分享成功 ");
				}
			}catch(Exception e){
				// Any exception while checking or starting the request also ends with the success
				// toast; the finally block still clears the map.
				comutil.toast(this, "分享成功 ");
				return;
			}
			 
		}finally{
			StaticVariables.shareCoupon = null;
		} 
	}
}
