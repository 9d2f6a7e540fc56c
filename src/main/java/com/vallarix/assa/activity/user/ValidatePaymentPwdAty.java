/*
 * Asks for the current payment password on the custom keypad and checks it with the server as soon
 * as the entry completes. Action 1 is a plain check, and action 2 is the first step of a change.
 * On success both return RESULT_OK, and action 2 also returns the bundle with the checked password
 * under "oldPaymentPassword". A failed check clears the entry for another try. The forgot link
 * starts a reset session through SendVerifyCode, and a request with code 1000 that returns OK
 * moves on to ValidatePaymentPwdQuestionAty.
 */
package com.vallarix.assa.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.vallarix.assa.R;
import com.vallarix.assa.base.BaseAty;
import com.vallarix.assa.business.SendVerifyCode;
import com.vallarix.assa.task.BaseTask;
import com.vallarix.assa.utils.json.JSONObject;
import com.vallarix.assa.widget.MyKeyboard;
import com.vallarix.assa.widget.MyPwdEditText;

/**
 * 类说明：修改支付密码中确认原支付密码 | 支付密码验证
 */
public class ValidatePaymentPwdAty extends BaseAty {
	private View forgotView;
	private MyPwdEditText pwdEdit;
	private MyKeyboard keyboard;
	private int action;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.user_validate_payment_pwd);
		super.onCreate(savedInstanceState);
		action = bundle.getInt("action");
		if (action == 1) {
			setPageTitle("支付密码验证");
		} else {
			setPageTitle("修改支付密码");
		}

		forgotView = findViewById(R.id.user_validate_pay_pwd_forgot);
		pwdEdit = (MyPwdEditText) findViewById(R.id.user_validate_pay_pwd_edit);

		pwdEdit.setSecurityEditCompleListener(new MyPwdEditText.SecurityEditCompleListener() {
			@Override
			public void onNumCompleted(String num) {
				// A new task is built for each completed entry, sending the password as it stands
				// at that moment.
				ValidatePaymentPwdTask task = new ValidatePaymentPwdTask();
				task.queryMap.put("paymentPassword", pwdEdit.getText());
				task.execute();
			}
		});

		keyboard = (MyKeyboard) findViewById(R.id.user_validate_pay_pwd_keyboard);
		keyboard.setOnNumClickListener(new MyKeyboard.OnNumClickListener() {
			@Override
			public void onNumClicked(String num) {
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
			startAty(ValidatePaymentPwdQuestionAty.class);
			finish();
		}
	}

	public void gotoForgetPaymentPwd(View v) {
		// Passes the bundle and the key "resetPaymentPasswordSessionID", which is the key
		// SetPaymentPwdConfirmAty reads for a reset; loadingLayout and forgotView are handed over
		// too.
		SendVerifyCode.getInstance().send(ValidatePaymentPwdAty.this, this.bundle, "createResetPaymentPasswordSession", "找回支付密码", "resetPaymentPasswordSessionID", loadingLayout, forgotView);
	}

	class ValidatePaymentPwdTask extends BaseTask{

		public ValidatePaymentPwdTask() {
			super(ValidatePaymentPwdAty.this, "validatePaymentPassword","验证支付密码", true, null);
		}


		@Override
		protected void onSuccess(JSONObject result) {
			// Only the change flow needs the old password later, for the "changePaymentPassword"
			// request, so it goes back to the caller as extras on the result intent.
			if (ValidatePaymentPwdAty.this.action == 2) {
				ValidatePaymentPwdAty.this.bundle.putString("oldPaymentPassword", pwdEdit.getText());
				Intent intent = new Intent();
				intent.putExtras(ValidatePaymentPwdAty.this.bundle);
				ValidatePaymentPwdAty.this.setResult(Activity.RESULT_OK, intent);
			} else {
				ValidatePaymentPwdAty.this.setResult(Activity.RESULT_OK);
			}
			ValidatePaymentPwdAty.this.finish();
		}

		@Override
		protected void onFail() {
			// The screen stays open and the cleared boxes accept a new attempt.
			pwdEdit.clearSecurityEdit();
		}

	}


}
