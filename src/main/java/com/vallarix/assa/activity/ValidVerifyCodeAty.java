/*
 * Screen for entering an SMS verification code. It starts a resend countdown on the get-code
 * button as soon as it opens, and sends the typed code to "isValidated" through an OperateTask.
 * After a confirm dialog, the user can request a new code, which restarts the countdown. Its
 * settings come from the launching bundle: pageTitle, creMethod, mobile and sessionIDname, where
 * the last names the bundle key that holds the session id. The back key asks for confirmation
 * before the screen closes.
 */
package com.vallarix.assa.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vallarix.assa.R;
import com.vallarix.assa.base.BaseAty;
import com.vallarix.assa.business.UserInfo;
import com.vallarix.assa.task.OperateTask;
import com.vallarix.assa.task.SendVerifyCodeTask;
import com.vallarix.assa.utils.DialogUtil;
import com.vallarix.assa.utils.TimeCount;

public class ValidVerifyCodeAty extends BaseAty {
	private String capCode, creMethod, mobile, sessionIDname, customerID;
	private EditText capEdit;
	private TimeCount time;
	private Button getCapBtn, smitBtn;
	private TextView mobileTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate; the bundle field is not assigned in this class
		// and is read only after the super call.
		setContentView(R.layout.comm_valid_captcha);
		super.onCreate(savedInstanceState);
		setPageTitle(bundle.getString("pageTitle"));
		mobileTxt = (TextView) findViewById(R.id.cap_valid_mobile_txt);
		capEdit = (EditText) findViewById(R.id.cap_valid_edit);
		getCapBtn = (Button) findViewById(R.id.cap_valid_get_btn);
		smitBtn = (Button) findViewById(R.id.cap_valid_submit_btn);

		// TimeCount is given the get-code button and its label resource, and it is started here
		// and again on each confirmed resend.
		time = new TimeCount(getCapBtn, R.string.getCap, this);
		time.start();
		creMethod = bundle.getString("creMethod");
		sessionIDname = bundle.getString("sessionIDname");

		mobile = bundle.getString("mobile");
		customerID = UserInfo.getCustomerID(this);
		// The shown id falls back to the bundle's mobile number when UserInfo has no customer id.
		if (customerID == null)
			customerID = mobile;
		mobileTxt.setText(customerID);
	}

	// 提交验证码
	public void submitCap(View v) {
		capCode = capEdit.getText().toString();
		// Only an exactly empty string is rejected; whitespace or a code of the wrong length goes
		// on to the server check.
		if ("".equals(capCode)) {
			toast("请输入验证码");
		} else {
			comUtil.hideKeyBoard(this);
			Intent intent = new Intent();
			// sessionIDname is a key, not the id itself: with sessionIDname "x", the value sent is
			// bundle.getString("x"), both in the intent and on the task.
			intent.putExtra("sessionID", bundle.getString(sessionIDname));
			task = new OperateTask(this, "isValidated", loadingLayout, smitBtn,
					intent, null);
			task.queryMap.put("validateCode", capCode);
			task.sessionID = bundle.getString(sessionIDname);
			task.callJsonType = 2;
			task.execute();
		}
	}

	public void capReget(View v) {
		DialogUtil.ShowConfirm(this, "验证码短信可能略亦延迟，确定重新获取？",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						comUtil.hideKeyBoard(ValidVerifyCodeAty.this);
						time.start();
						task = new SendVerifyCodeTask(ValidVerifyCodeAty.this,
								creMethod, null, null, bundle, sessionIDname);
						// The resend request always uses the bundle's mobile, even when the number
						// shown came from UserInfo.
						task.queryMap.put("userID", mobile);
						task.execute();
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back press, so the screen closes only through the dialog's confirm button.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			showExitTips();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showExitTips() {
		DialogUtil.ShowConfirm(this, "是否要退出验证？",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
	}
}
