/*
 * Collects the first entry of a six-digit payment password on a custom keypad and hands it to
 * SetPaymentPwdConfirmAty for a second entry. The integer "action" in the shared bundle picks the
 * title, the instruction text and the exit prompt: 1 for first-time setup, 2 for a change, and any
 * other value for the new-password page. An entry that Validate rejects is wiped at once. An
 * accepted entry is put in the bundle under "pwd", and the confirm screen starts with request code
 * 1001. That screen's result then decides what happens here: record the password flag and close,
 * or clear the entry and show the mismatch notice.
 */
package com.vallarix.assa.activity.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.vallarix.assa.R;
import com.vallarix.assa.base.BaseAty;
import com.vallarix.assa.utils.DialogUtil;
import com.vallarix.assa.utils.SharePreferenceUtil;
import com.vallarix.assa.utils.Validate;
import com.vallarix.assa.widget.MyKeyboard;
import com.vallarix.assa.widget.MyPwdEditText;

/**
 * 类说明：支付密码
 */
public class SetPaymentPwdAty extends BaseAty {
	private MyPwdEditText pwdEdit;
	/**
	 * neqTxt stays hidden until the confirm screen reports a mismatch; tipsTxt carries the
	 * instruction chosen from action.
	 */
	private TextView neqTxt,tipsTxt;

	private MyKeyboard keyboard;
	/**
	 * Prompt that exit() shows, chosen in onCreate from action.
	 */
	private String exitTips;
	private int action;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.user_set_payment_pwd);
		super.onCreate(savedInstanceState);

		pwdEdit = (MyPwdEditText) findViewById(R.id.user_set_pay_pwd_edit);
		neqTxt = (TextView) findViewById(R.id.user_set_pay_pwd_neq_txt);
		tipsTxt = (TextView) findViewById(R.id.user_set_pay_pwd_tips);

		action = bundle.getInt("action");
		if (action == 1) {
			setPageTitle(R.string.set_pay_pwd);
			exitTips = "是否放弃设置支付密码？";
			tipsTxt.setText("请设置6位支付密码");
		} else {
			if (action == 2) {
				setPageTitle(R.string.set_edit_pay_pwd);
			} else {
				setPageTitle(R.string.set_new_pay_pwd);
			}
			exitTips = "是否放弃修改支付密码？";
			tipsTxt.setText("请设置6位新支付密码");
		}
		pwdEdit.setSecurityEditCompleListener(new MyPwdEditText.SecurityEditCompleListener() {
			@Override
			public void onNumCompleted(String num) {
				// The check runs on the widget's whole text, not on the num argument; a rejected
				// entry is cleared so the user starts over.
				if (Validate.isValidPassword(pwdEdit.getText())) {
					bundle.putString("pwd", pwdEdit.getText());
					startAtyForResult(SetPaymentPwdConfirmAty.class, 1001);
				} else {
					toast("密码过于简单，请重新设置");
					pwdEdit.clearSecurityEdit();
				}
			}
		});

		keyboard = (MyKeyboard) findViewById(R.id.user_set_pay_pwd_keyboard);
		keyboard.setOnNumClickListener(new MyKeyboard.OnNumClickListener() {
			@Override
			public void onNumClicked(String num) {
				// Each keypad press writes one digit into the edit widget; the keypad is the only
				// input wired to it here.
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
		// RESULT_OK means the confirm screen submitted the password, so a local
		// "has_payment_password" flag is stored as "YES" before closing; RESULT_CANCELED means the
		// user gave up there, so this screen closes too.
		if (resultCode == Activity.RESULT_OK) {
			SharePreferenceUtil.putString(SetPaymentPwdAty.this,"has_payment_password","YES",false);
			finish();
		} else if (resultCode == Activity.RESULT_CANCELED) {
			finish();
		} else {
			// Any other code lands here, for example 1, which the confirm screen returns when the
			// two entries differ (RESULT_OK is -1 and RESULT_CANCELED is 0); the entry is cleared
			// and the mismatch text shown.
			pwdEdit.clearSecurityEdit();
			neqTxt.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void back(View v) {
		exit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key-down sends the hardware back key through the same confirmation
		// dialog as the title bar's back; other keys keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void exit() {
		// Only the positive button has a listener; choosing it finishes without setting a result.
		DialogUtil.ShowConfirm(SetPaymentPwdAty.this, exitTips, "是", "否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
	}

}
