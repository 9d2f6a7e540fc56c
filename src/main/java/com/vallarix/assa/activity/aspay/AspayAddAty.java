/*
 * Collects a real name, ID card number, debit card number and single, daily and monthly limits,
 * checks them against caps taken from the launching bundle (or 1000/1000/5000), and sends them as
 * an "openAspay" request. A response holding "tn" hands that value to the UnionPay payment flow,
 * after an optional confirm dialog built from "payTips", then finishes with RESULT_OK. A response
 * without "tn" only stores the entered name and ID when none were stored before. A bundle that
 * carries "bankCardNo" prefills every field and keeps "bankCardID" for the status report sent
 * after result code 1003. The back button and back key both finish with RESULT_CANCELED, but only
 * after a confirm dialog.
 */
package com.vallarix.assa.activity.aspay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.vallarix.assa.R;
import com.vallarix.assa.activity.BrowserAty;
import com.vallarix.assa.activity.lockscreen.util.StringUtil;
import com.vallarix.assa.base.BaseAty;
import com.vallarix.assa.business.UserInfo;
import com.vallarix.assa.task.BaseTask;
import com.vallarix.assa.utils.Convert;
import com.vallarix.assa.utils.DialogUtil;
import com.vallarix.assa.utils.SharePreferenceUtil;
import com.vallarix.assa.utils.Validate;
import com.vallarix.assa.utils.json.JSONObject;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

/**
 * 开通爱赏赏
 */
public class AspayAddAty extends BaseAty{
	/**
	 * Upper caps in yuan for the three limit fields, used both in the hints and in the range
	 * checks.
	 */
	private int sLimit, dLimit, mLimit;
	/**
	 * Name and ID number already stored for the user; when they are empty, a successful request
	 * stores the values typed here.
	 */
	private String fullName, idCardNo;
	private EditText fullNameEdit, idCardNoEdit, bankCardNoEdit, singleLimitEdit, dailyLimitEdit, monthlyLimitEdit;
	private View btn;
	/**
	 * Set only on the prefilled path and sent by changeBankCardStatus.
	 */
	private String bankCardID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.aspay_add);
		super.onCreate(savedInstanceState);
		init();
		setPageTitle(R.string.aspayAdd);
		initAnnounce("announce_aspayAdd");
		
	}

	private void init() {
		// The defaults apply only when reading the bundle throws; Bundle.getInt itself returns 0
		// for an absent key.
		try {
			sLimit = bundle.getInt("sLimit");
			dLimit = bundle.getInt("dLimit");
			mLimit = bundle.getInt("mLimit");
		} catch (Exception e) {
			sLimit = 1000;
			dLimit = 1000;
			mLimit = 5000;
		}
		
		fullNameEdit = (EditText) findViewById(R.id.aspay_add_fullname_edit);
		idCardNoEdit = (EditText) findViewById(R.id.aspay_add_idcardno_edit);
		bankCardNoEdit = (EditText) findViewById(R.id.aspay_add_bankcardno_edit);
		singleLimitEdit = (EditText) findViewById(R.id.aspay_add_singlelimit_edit);
		dailyLimitEdit = (EditText) findViewById(R.id.aspay_add_dailylimit_edit);
		monthlyLimitEdit = (EditText) findViewById(R.id.aspay_add_monthlylimit_edit);
		btn =  findViewById(R.id.aspay_add_btn);
		// For example, sLimit 1000 gives the hint "上限1000元".
		singleLimitEdit.setHint("上限" + sLimit + "元");
		dailyLimitEdit.setHint("上限" + dLimit + "元");
		monthlyLimitEdit.setHint("上限" + mLimit + "元");
		// A non-empty card number marks the prefilled path: every field is copied from the bundle.
		// Otherwise the name and ID come from UserInfo, and a known name makes the name field
		// read-only.
		if (!Validate.isEmpty(bundle.get("bankCardNo"))) {
			fullNameEdit.setText(bundle.getString("fullName"));
			idCardNoEdit.setText(bundle.getString("idCardNo"));
			bankCardNoEdit.setText(bundle.getString("bankCardNo"));
			singleLimitEdit.setText(bundle.getString("singleLimit"));
			dailyLimitEdit.setText(bundle.getString("dailyLimit"));
			monthlyLimitEdit.setText(bundle.getString("monthlyLimit"));
			bankCardID = bundle.getString("bankCardID");
		} else {
			fullName = UserInfo.getFullName(this);
			if (!StringUtil.isEmpty(fullName)) {
				fullNameEdit.setText(fullName);
				fullNameEdit.setEnabled(false);
			}
			idCardNo = UserInfo.getIdCardNo(this);
			if (!StringUtil.isEmpty(idCardNo)) {
				idCardNoEdit.setText(idCardNo);
			}
		}
	}
	
	/*
	 * 跳转到协议网页
	 */
	public void gotoAspayProtocol(View v) {
		startAty(BrowserAty.class);
	}

	/*
	 * 开通赏付
	 */
	@SuppressLint("DefaultLocale")
	public void openAspay(View v) {
		final String fn = fullNameEdit.getText().toString().trim();
		// The ID number is upper-cased, so a lowercase letter in it is checked and sent in
		// uppercase.
		final String idcard = idCardNoEdit.getText().toString().trim().toUpperCase();
		final String bankCardNo = bankCardNoEdit.getText().toString().trim();
		String singleLimit = singleLimitEdit.getText().toString().trim();
		String dailyLimit = dailyLimitEdit.getText().toString().trim();
		String monthlyLimit = monthlyLimitEdit.getText().toString().trim();
		
		// The checks run in a fixed order. The first failing check shows a toast and marks its
		// field, and no request is built until every check passes.
		if (StringUtil.isEmpty(fn)) {
			toast("请输入真实姓名");
			fullNameEdit.setFocusable(true);
		} else if(!Validate.isChineseFullName(fn)){
			toast("姓名格式不正确");
			fullNameEdit.setFocusable(true);
		} else if (!Validate.isIdCardNo(idcard)) {
			toast("请输入正确的身份证号码");
			idCardNoEdit.setFocusable(true);
		} else if (!Validate.isBankCardNo(bankCardNo)) {
			toast("请正确填写储蓄卡号");
			bankCardNoEdit.setFocusable(true);
		} else if(!Validate.IsRangeNumber(singleLimit, 1, sLimit)){
			toast("单笔限额为1-" + sLimit);
			singleLimitEdit.setFocusable(true);
		} else if(!Validate.IsRangeNumber(dailyLimit, 1, dLimit)){
			toast("日限额为1-" + dLimit);
			dailyLimitEdit.setFocusable(true);
		} else {
			// The texts are parsed only after IsRangeNumber has accepted them.
			final int single = Integer.parseInt(singleLimit);
			final int daily = Integer.parseInt(dailyLimit);
			// The limits must not decrease from single to daily to monthly; for example, single
			// 500 with daily 300 is rejected before the monthly field is even range-checked.
			if (daily < single) {
				toast("日限额不能小于单笔限额");
				dailyLimitEdit.setFocusable(true);
			} else if (!Validate.IsRangeNumber(monthlyLimit, 1, mLimit)) {
				toast("月限额为1-" + mLimit);
				monthlyLimitEdit.setFocusable(true);
			} else {
				final int monthly = Integer.parseInt(monthlyLimit);
				if (monthly < daily) {
					toast("月限额不能小于日限额");
					monthlyLimitEdit.setFocusable(true);
				} else {
					// The three limits go out as ints, not as the typed strings.
					task = new BaseTask(this, "openAspay", null, true, btn);
					task.queryMap.put("bankCardNo", bankCardNo);
					task.queryMap.put("fullName", fn);
					task.queryMap.put("idCardNo", idcard);
					task.queryMap.put("singleLimit", single);
					task.queryMap.put("dailyLimit", daily);
					task.queryMap.put("monthlyLimit", monthly);
					task.setOnResultListener(new BaseTask.onResultListener() {
						@Override
						public void onSuccess(JSONObject result, Context ctx) {
							// Without "tn", a name or ID is written under "fullname" and
							// "idCardNo" only when none was stored before.
							if (!result.has("tn")) {
								if (StringUtil.isEmpty(AspayAddAty.this.fullName)) {
									SharePreferenceUtil.putString(ctx, "fullname", fn, false);
								}
								if (StringUtil.isEmpty(AspayAddAty.this.idCardNo)) {
									SharePreferenceUtil.putString(ctx, "idCardNo", idcard, false);
								}
							} else {
								// With "payTips", UnionPay starts only if the user confirms. Both
								// branches return RESULT_OK, which makes AspayAty reload its card
								// list.
								if (result.has("payTips")) {
									DialogUtil.ShowConfirm(ctx, Convert.IsoToUtf8(result.get("payTips")), "确定开通", "取消", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											UPPayAssistEx.startPayByJAR((Activity) ctx, PayActivity.class, null, null, result.getString("tn"), "00");
											AspayAddAty.this.setResult(RESULT_OK);
											finish();
										}
									});
								} else {
									UPPayAssistEx.startPayByJAR((Activity) ctx, PayActivity.class, null, null, result.getString("tn"), "00");
									AspayAddAty.this.setResult(RESULT_OK);
										finish();
								}
							}
						}
						
						@Override
						public void onFail(Context ctx) {
						}
						
					});
					task.execute();
				}
			}
		}
	}
	
	/**
	 * Reports the card's status for bankCardID without a result listener; status "02" also carries
	 * a mismatch note.
	 */
	private void changeBankCardStatus(String status) {
		task = new BaseTask(this, "changeBankCardStatus");
		task.queryMap.put("bankCardID", bankCardID);
		if ("02".equals(status)) {
			task.queryMap.put("statusInfo", "银行卡号不一致");
			}
			task.queryMap.put("status", status);
			task.execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After result 1003, a card number that fails isCcbBankCardNoMatch is reported as "02" and
		// the screen stays open. A match is reported as "01" and the screen finishes with
		// RESULT_OK.
		if (requestCode == 1003 && resultCode == RESULT_OK) {
			if (!comUtil.isCcbBankCardNoMatch(bankCardNoEdit.getText().toString())) {
				changeBankCardStatus("02");
			} else {
				changeBankCardStatus("01");
				this.setResult(RESULT_OK);
				finish();
			}
		}
	}
	
	@Override
	public void back(View v) {
		exit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The back key press is consumed so it goes through the exit dialog; other keys are passed
		// to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			exit();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	private void exit() {
		// Confirming finishes with RESULT_CANCELED, so the caller does not reload its list.
		DialogUtil.ShowConfirm(this, "是否退出开通赏付？", "是", "否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AspayAddAty.this.setResult(RESULT_CANCELED);
				AspayAddAty.this.finish();
			}
		});
	}
}
