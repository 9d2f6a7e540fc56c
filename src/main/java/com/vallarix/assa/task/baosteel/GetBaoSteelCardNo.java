/*
 * Fetches the card holder's name, ID number and card number from the server for a given ID, stores
 * them in shared preferences and then closes the current activity.
 */
package com.vallarix.assa.task.baosteel;

import android.app.Activity;
import android.view.View;

import com.vallarix.assa.task.BaseTask;
import com.vallarix.assa.utils.Convert;
import com.vallarix.assa.utils.SharePreferenceUtil;
import com.vallarix.assa.utils.json.JSONObject;

/***
 * 
 * 获取宝钢卡履下单时候，根据身份证号获取账户,以便通用验证卡是否能支付。
 *
 */
public class GetBaoSteelCardNo extends BaseTask {
	public GetBaoSteelCardNo(Activity ctx, View triggerBtn) {
		super(ctx, "getBaoSteelCardNo", "", true, triggerBtn);
		if(loadingLayout != null){
			loadingLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Left empty, so a failed request takes no action in this class.
	 */
	@Override
	protected void onFail() {
	}

	@Override
	protected void onSuccess(JSONObject result) {
		// Saves the three values under fullname, idCardNo and baosteelCardNo and then finishes the
		// activity. A missing or mistyped field throws and is caught, which shows only the
		// network-error toast and keeps the activity open.
		try{
		String fullName = Convert.IsoToUtf8(result.get("cardHolder"));
		String idCardNo = (String)result.get("cardHolderID");
		
		String cardNo = (String)result.get("cardNo");
		SharePreferenceUtil.putString(ctx,"fullname",fullName,false);
		SharePreferenceUtil.putString(ctx, "idCardNo", idCardNo, false);
		SharePreferenceUtil.putString(ctx, "baosteelCardNo", cardNo, false);
		finishAty();
		}catch(Exception e){
			toast("网络错误，请稍后再试");
		}
	}

}
