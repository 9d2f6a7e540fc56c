/*
 * Pays a ShangBi order. The page shows the merchant and the amount, then wires a custom keyboard
 * to a password field: each key press passes one digit into the field, and delete removes one.
 * When the field reports every digit entered, a new SbPayTask sends orderID, orderNo and the
 * password. Success returns RESULT_OK; failure clears the field so entry starts over.
 */
package com.vallarix.assa.activity.balance;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.vallarix.assa.R;
import com.vallarix.assa.base.BaseAty;
import com.vallarix.assa.task.BaseTask;
import com.vallarix.assa.utils.Convert;
import com.vallarix.assa.utils.json.JSONObject;
import com.vallarix.assa.widget.MyKeyboard;
import com.vallarix.assa.widget.MyPwdEditText;

/**
 * 商币支付：类型50的账单（OrderDetailAty），输入六位支付密码后支付，成功返回RESULT_OK
 */
public class SbPwdAty extends BaseAty {
	private MyPwdEditText pwdEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.sb_pwd);
		super.onCreate(savedInstanceState);
		setPageTitle("商币支付");
		((TextView) findViewById(R.id.sb_pwd_merchant_tv)).setText(bundle.getString("merchant"));
		((TextView) findViewById(R.id.sb_pwd_sb_tv)).setText(Convert.ObjectToPrice(bundle.getString("shangBi")));

		pwdEdit = (MyPwdEditText) findViewById(R.id.sb_pwd_mypwd);
		pwdEdit.setSecurityEditCompleListener(new MyPwdEditText.SecurityEditCompleListener() {
			@Override
			public void onNumCompleted(String num) {
				// A fresh task is built for each completed entry and carries the order fields from
				// the extras.
				SbPayTask task = new SbPayTask();
				task.queryMap.put("orderID", bundle.getString("orderID"));
				task.queryMap.put("orderNo", bundle.getString("orderNo"));
				task.queryMap.put("paymentPassword", num);
				task.execute();
			}
		});

		MyKeyboard keyboard = (MyKeyboard) findViewById(R.id.sb_pwd_keyboard);
		keyboard.setOnNumClickListener(new MyKeyboard.OnNumClickListener() {
			@Override
			public void onNumClicked(String num) {
				// Digits reach the password field only by setting the text of its inner edit.
				pwdEdit.getSecurityEdit().setText(num);
			}
		});
		keyboard.setOnNumDeleteListener(new MyKeyboard.OnNumDeleteListener() {
			@Override
			public void onNumDeleted() {
				pwdEdit.delTextValue();
			}
		});
	}

	class SbPayTask extends BaseTask {

		public SbPayTask() {
			// No trigger button is passed to the task.
			super(SbPwdAty.this, "payShangBiOrder", "支付", true, null);
		}

		@Override
		protected void onSuccess(JSONObject result) {
			toast("支付成功");
			returnResult(Activity.RESULT_OK);
		}

		@Override
		protected void onFail() {
			// 密码错误时清空，重新输入六位
			pwdEdit.clearSecurityEdit();
		}
	}
}
