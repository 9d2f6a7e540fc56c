/*
 * Takes the second entry of the payment password and compares it with the first entry, read from
 * the bundle under "pwd". Once they match and the button is pressed, it submits the password to
 * the server. A match enables the button, and any later edit disables it again. A mismatch ends
 * the screen at once with result code 1, so SetPaymentPwdAty can clear its entry and retry. The
 * same "action" value as on the first screen picks the title, the prompt and the request built: 1
 * sets, 2 changes, anything else resets. Leaving through the dialog reports RESULT_CANCELED, which
 * closes the first screen as well.
 */
package com.vallarix.assa.activity.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.vallarix.assa.R;
import com.vallarix.assa.base.BaseAty;
import com.vallarix.assa.task.BaseTask;
import com.vallarix.assa.utils.DialogUtil;
import com.vallarix.assa.widget.MyKeyboard;
import com.vallarix.assa.widget.MyPwdEditText;

/**
 * 类说明：确认支付密码
 */
public class SetPaymentPwdConfirmAty extends BaseAty {
	private MyPwdEditText enPwdEdit;

	private View btn;
	/**
	 * First entry from SetPaymentPwdAty; this is the value sent, since the button is only enabled
	 * after the second entry equals it.
	 */
	private String pwd;
	private MyKeyboard keyboard;
	private String exitTips;
	private int action;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.user_set_payment_pwd_en);
		super.onCreate(savedInstanceState);

		enPwdEdit = (MyPwdEditText) findViewById(R.id.user_set_pay_pwd_en_edit);
		btn = findViewById(R.id.user_set_pay_pwd_en_btn);

		action = bundle.getInt("action");
		if (action == 1) {
			setPageTitle(R.string.set_pay_pwd);
			exitTips = "是否放弃设置支付密码？";
		} else {
			if (action == 2) {
				setPageTitle(R.string.set_edit_pay_pwd);
			} else {
				setPageTitle(R.string.set_new_pay_pwd);
			}
			exitTips = "是否放弃修改支付密码？";
		}

		pwd = bundle.getString("pwd");

		enPwdEdit.setSecurityEditCompleListener(new MyPwdEditText.SecurityEditCompleListener() {
			@Override
			public void onNumCompleted(String num) {
				// A string match turns the button purple and enables it, so a request can only
				// start after both entries agree.
				if (enPwdEdit.getText().equals(pwd)) {
					btn.setBackgroundResource(R.drawable.selector_purple_btn);
					btn.setEnabled(true);
				} else {
					// Code 1 is neither RESULT_OK (-1) nor RESULT_CANCELED (0), which sends
					// SetPaymentPwdAty to its clear-and-show-mismatch branch.
					setResult(1);
					finish();
				}
			}
		});
		enPwdEdit.setSecurityEditChangedListener(new MyPwdEditText.SecurityEditChangedListener() {
			@Override
			public void onNumChanged(String num) {
				// Fires on any change, so deleting or retyping after a match greys the button out
				// until the entry completes and matches again.
				btn.setBackgroundResource(R.drawable.shapegray);
				btn.setEnabled(false);
			}
		});
		keyboard = (MyKeyboard) findViewById(R.id.user_set_pay_pwd_en_keyboard);
		keyboard.setOnNumClickListener(new MyKeyboard.OnNumClickListener() {
			@Override
			public void onNumClicked(String num) {
				enPwdEdit.getSecurityEdit().setText(num);
			}
		});
		keyboard.setOnNumDeleteListener(new MyKeyboard.OnNumDeleteListener() {
			@Override
			public void onNumDeleted() {
				enPwdEdit.delTextValue();
			}
		});
	}

	public void doSetPaymentPwd(View v) {
		// Set before the request, so the caller sees RESULT_OK when this screen finishes unless a
		// later setResult, such as the one in exit(), replaces it.
		setResult(Activity.RESULT_OK);
		if (action == 1) {
			// First-time setup sends the session ID and the two questions and answers from
			// SetPaymentPwdQuestionAty along with the new password.
			this.task = new BaseTask(this, "setPaymentPassword", "设置支付密码", true, null);
			this.task.queryMap.put("paymentPasswordSessionID", bundle.getString("paymentPasswordSessionID"));
			this.task.queryMap.put("paymentPassword", pwd);
			this.task.queryMap.put("question1", bundle.getString("question1"));
			this.task.queryMap.put("question2", bundle.getString("question2"));
			this.task.queryMap.put("answer1", bundle.getString("answer1"));
			this.task.queryMap.put("answer2", bundle.getString("answer2"));
		} else if (action == 2) {
			// A change pairs the new password with the old one that ValidatePaymentPwdAty stored
			// after checking it.
			this.task = new BaseTask(this, "changePaymentPassword", "修改支付密码", true, null);
			this.task.queryMap.put("oldPaymentPassword", bundle.getString("oldPaymentPassword"));
			this.task.queryMap.put("newPaymentPassword", pwd);
		} else {
			// Any other action is a reset, keyed by the session ID stored under
			// "resetPaymentPasswordSessionID".
			this.task = new BaseTask(this, "resetPaymentPassword", "重置支付密码", true, null);
			this.task.queryMap.put("resetPaymentPasswordSessionID", bundle.getString("resetPaymentPasswordSessionID"));
			this.task.queryMap.put("newPaymentPassword", pwd);
		}
		this.task.isFinishOnsuccess = true;
		this.task.execute();
	}

	@Override
	public void back(View v) {
		exit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void exit() {
		DialogUtil.ShowConfirm(SetPaymentPwdConfirmAty.this, exitTips, "是", "否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Replaces any earlier result, so abandoning here also closes SetPaymentPwdAty
				// through its RESULT_CANCELED branch.
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
	}
}
