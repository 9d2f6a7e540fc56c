/*
 * Checks a card against the server and, on success, shows the holder's name and the amount for the
 * user to confirm. Confirming starts CreateBaosteelOrder, which starts the payment-link task with
 * the returned order number. The constructor shows the loading layout and stores the amount,
 * month, recharge type and ID that onSuccess later puts into the order request. When isSave is
 * set, a valid card is also saved through BaosteelCardManager and the optional listener is told.
 * Error code B103 is handled in onFail, and other failures are not acted on here.
 */
package com.vallarix.assa.task.baosteel;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.vallarix.assa.activity.my.BaosteelInfoValidAty;
import com.vallarix.assa.business.BaosteelCardManager;
import com.vallarix.assa.task.BaseTask;
import com.vallarix.assa.utils.Convert;
import com.vallarix.assa.utils.DialogUtil;
import com.vallarix.assa.utils.SharePreferenceUtil;
import com.vallarix.assa.utils.Validate;
import com.vallarix.assa.utils.json.JSONObject;

public class ValidateBaosteelCardNo extends BaseTask {
	/**
	 * The one error code onFail reacts to; the constructor also puts it into notShowMsgErrorCodes.
	 */
	private final String CARDNO_FAILURE_CODE = "B103";
	private BaosteelCardValidatedListener bListener;
	/**
	 * Kept as a final field so the confirm-dialog listener can hand it to the order task.
	 */
	private final View loadingLayout;
	private String strMoney;
	private String strMonth;
	/**
	 * A value of 0 pays the typed strMoney. Any other value takes the amount from the server's
	 * ticketAmount and shows strMonth.
	 */
	private int rechargeType;
	private boolean isSave;
	private final View triggerView;
	private String persionID;

	public ValidateBaosteelCardNo(Activity ctx,View loadingLayout, String strMoney, String month,boolean isSave,
			int rechargeType,String persionID,View triggerView) {
		super(ctx, "validateBaosteelCardNo", null,true,triggerView);
		this.triggerView = triggerView;
		this.isSave = isSave;
		this.strMoney = strMoney;
		this.strMonth = month;
		this.rechargeType = rechargeType;
		this.loadingLayout = loadingLayout;
		// The base task hides it again when the check answers.
		super.loadingLayout = loadingLayout;
		this.persionID = persionID;
		
		if(loadingLayout != null){
			loadingLayout.setVisibility(View.VISIBLE);
		}
		this.notShowMsgErrorCodes = CARDNO_FAILURE_CODE;
	}

	@Override
	protected void onSuccess(JSONObject result) {
		// The holder name from the server and the caller's persionID must both be non-empty;
		// otherwise only the network-error toast is shown and no dialog opens.
		String fullName = Convert.IsoToUtf8(result.get("cardHolder"));
		String cardNo = (String)result.get("cardNo");
		String msg = null;
		Long amount = 0L;
		if(!Validate.isEmpty(fullName) && !Validate.isEmpty(persionID)){
			if(isSave){
				BaosteelCardManager.getInstance().putCard(ctx, persionID, fullName);
				if(bListener != null){
					bListener.onValidated();
				}
			}
			// Amounts travel in cents. A typed "200" becomes 20000 through PriceToLong, while a
			// ticketAmount of 20000 is shown as 200.00.
			if(rechargeType == 0){
				msg = "姓名：" + fullName + "\n金额：" + strMoney + "元";
				amount = Convert.PriceToLong(strMoney);
			}else{
				amount = Convert.ObjectToLong(result.get("ticketAmount"));
				
				msg = "姓名：" + fullName + "\n金额：" + Convert.ObjectToPrice(amount) + "元\n月份：" + strMonth;
			}
			// Copied to a final local because amount is reassigned above, and the anonymous
			// listener can only capture effectively final values.
			final Long l = amount;
			DialogUtil.ShowConfirm(ctx, msg, "确定支付", "取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The order task blocks a second tap on the trigger while the order is being
					// created, and makes it clickable again when it answers.
					CreateBaosteelOrder task = new CreateBaosteelOrder((Activity) ctx, loadingLayout, triggerView);
					// The order request carries the server's card number and name, the amount in
					// cents, the month and the recharge type as text.
					task.queryMap.put("cardNo", cardNo);
					task.queryMap.put("cardHolder", fullName);
					task.queryMap.put("amount", l);
					task.queryMap.put("yearMonth", strMonth);
					task.queryMap.put("rechargeType", String.valueOf(rechargeType));
					task.execute();
				}
			});
		}else{
			toast("网络错误，请稍后再试");
		}
	}

	@Override
	protected void onFail() {
		// Only B103 is handled. If persionID equals the card number stored under baosteelCardNo,
		// confirming the dialog opens BaosteelInfoValidAty; otherwise the server's message is only
		// toasted.
		if(CARDNO_FAILURE_CODE.equals(errorCode)){
			if(persionID.equals(SharePreferenceUtil.getString(ctx, "baosteelCardNo", false))){
				DialogUtil.ShowConfirm(ctx, errorMessage,new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startAty(BaosteelInfoValidAty.class, null);
						
					}
				});
			}else{
				toast(errorMessage);
			}
		}
	}
	
	/**
	 * Optional. It is called only from onSuccess, when isSave is true and the card has been saved.
	 */
	public void setBaosteelCardValidatedListener(BaosteelCardValidatedListener bListener){
		this.bListener = bListener;
	}
	
	public interface BaosteelCardValidatedListener{
		public void onValidated();
	}

}
