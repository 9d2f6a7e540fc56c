/*
 * Second step of the payment-password setup shown on the security settings page, alongside the
 * login-password, lock-screen and account rows. onResume reads the "lockScreenPwd" and
 * "has_payment_password" preferences and uses them to choose which rows show. When the payment
 * flag is neither "NO" nor "YES", onResume runs CheckSetPaymentPwdTask, which writes the server's
 * answer back to that preference so later resumes decide locally. Setting a payment password
 * starts with an SMS code sent by SendVerifyCode. Resetting goes through ValidatePaymentPwdAty
 * under request code 1001. Both flows then reach the payment-password pages through
 * onActivityResult, with the inherited bundle filled before each startAty call.
 */
package com.vallarix.assa.activity.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.vallarix.assa.R;
import com.vallarix.assa.activity.lockscreen.LockPwdSetAty;
import com.vallarix.assa.activity.lockscreen.LockScreenShowAty;
import com.vallarix.assa.activity.user.SetPaymentPwdAty;
import com.vallarix.assa.activity.user.SetPaymentPwdQuestionAty;
import com.vallarix.assa.activity.user.ValidatePaymentPwdAty;
import com.vallarix.assa.base.BaseAty;
import com.vallarix.assa.business.SendVerifyCode;
import com.vallarix.assa.business.UserInfo;
import com.vallarix.assa.task.BaseTask;
import com.vallarix.assa.utils.DialogUtil;
import com.vallarix.assa.utils.SharePreferenceUtil;
import com.vallarix.assa.utils.Validate;
import com.vallarix.assa.utils.json.JSONObject;
import com.vallarix.assa.widget.NavButton;

/**
 * 安全策略设置
 */
public class SettingSafeAty extends BaseAty {

	/**
	 * Lock-screen password read from preferences; empty means none is set. doLockScreenOnOff
	 * branches on it, so it must be reloaded after the user returns from the lock-screen pages.
	 */
	private String lockScreenPwd;
	private NavButton lockScreenPwdNbtn;
	private CheckBox isLockScreenBox;
	private View setPayPwdNbtn;
	private View resetPayPwdNbtn;
	/**
	 * Holds "YES", "NO" or any other value; any other value means the state is unknown and must be
	 * asked of the server.
	 */
	private String hasPaymentPwd;
	private NavButton navBtnMemberID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.setting_safe);
		super.onCreate(savedInstanceState);
		setPageTitle(R.string.set_safe);
		// Publishes this instance through a static field of UserInfo, so code outside this class
		// can reach the open settings page.
		UserInfo.safeAty = SettingSafeAty.this;

		setPayPwdNbtn = findViewById(R.id.set_safe_setpaypwd_nbtn);
		resetPayPwdNbtn = findViewById(R.id.set_safe_resetpaypwd_nbtn);

		lockScreenPwdNbtn = (NavButton) findViewById(R.id.set_safe_lock_screen_pwd);
		isLockScreenBox = (CheckBox) findViewById(R.id.set_safe_is_lock_cb);
		navBtnMemberID = (NavButton) findViewById(R.id.setting_safe_memberid);
		navBtnMemberID.setTitleText("账号："
				+ UserInfo.getMobile(SettingSafeAty.this));

		// When the launching bundle carries a "function" entry and no lock-screen password is
		// stored, the set-payment-password confirmation opens at once.
		if (bundle.get("function") != null) {
			// 先判断有没有设置锁屏密码
			lockScreenPwd = SharePreferenceUtil.getString(SettingSafeAty.this,
					"lockScreenPwd", false);
			if (Validate.isEmpty(lockScreenPwd)) {
				showSetPwdDialog();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Re-read on every resume so a password set in LockPwdSetAty, or cancelled through
		// LockScreenShowAty, shows up at once. An empty value hides the edit row and unchecks the
		// box.
		lockScreenPwd = SharePreferenceUtil.getString(SettingSafeAty.this,
				"lockScreenPwd", false);
		if (Validate.isEmpty(lockScreenPwd)) {
			lockScreenPwdNbtn.setVisibility(View.GONE);
			isLockScreenBox.setChecked(false);
		} else {
			lockScreenPwdNbtn.setVisibility(View.VISIBLE);
			isLockScreenBox.setChecked(true);
		}

		// For example, "NO" shows only the set row and "YES" shows only the reset row. A missing
		// or unexpected value goes to the server check below.
		hasPaymentPwd = SharePreferenceUtil.getString(SettingSafeAty.this,
				"has_payment_password", false);
		if ("NO".equals(hasPaymentPwd)) {
			resetPayPwdNbtn.setVisibility(View.GONE);
			setPayPwdNbtn.setVisibility(View.VISIBLE);
		} else if ("YES".equals(hasPaymentPwd)) {
			setPayPwdNbtn.setVisibility(View.GONE);
			resetPayPwdNbtn.setVisibility(View.VISIBLE);
		} else {
			// 第一次进来，从服务器获取数据，判断 是否设置了密码
			CheckSetPaymentPwdTask task = new CheckSetPaymentPwdTask();
			task.execute();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 支付密码问题回调
		if (requestCode == 1000) {
			if (resultCode == Activity.RESULT_OK) {
				startAty(SetPaymentPwdQuestionAty.class);
			}
		}
		// Request code 1001 is the one used by gotoResetPayPwd. On OK, action 2 and every extra
		// returned by the validation page are merged into the bundle before SetPaymentPwdAty
		// opens.
		if (requestCode == 1001) {
			if (resultCode == Activity.RESULT_OK) {
				bundle.putInt("action", 2);
				bundle.putAll(data.getExtras());
				startAty(SetPaymentPwdAty.class);
			}
		}
	}

	public void gotoSetPayPwd(View v) {
		showSetPwdDialog();
	}

	// 重置支付密码--》支付密码验证
	public void gotoResetPayPwd(View v) {
		// Action 2 is placed in the bundle before ValidatePaymentPwdAty starts, and is set again
		// on the way to SetPaymentPwdAty.
		bundle.putInt("action", 2);
		startAtyForResult(ValidatePaymentPwdAty.class, 1001);
	}

	// 修改登陆密码
	public void gotoSettingEditLoginPwd(View v) {
		startAty(SettingEditLoginPwdAty.class);
	}

	public void gotoEditLockScreenPwd(View v) {
		startAty(LockPwdSetAty.class);
	}

	/**
	 * Tapping the checkbox with no stored password opens password setup. Otherwise it opens
	 * LockScreenShowAty with isCancelPwd set to true. The checkbox state itself is only refreshed
	 * in onResume.
	 */
	public void doLockScreenOnOff(View v) {
		if (Validate.isEmpty(lockScreenPwd)) {
			startAty(LockPwdSetAty.class);
		} else {
			bundle.putBoolean("isCancelPwd", true);
			startAty(LockScreenShowAty.class);
		}
	}

	private void showSetPwdDialog() {
		// Choosing "是" asks SendVerifyCode to open a "createSetPaymentPasswordSession" session and
		// keep its id under "paymentPasswordSessionID". No listener is attached to "否".
		DialogUtil.ShowConfirm(SettingSafeAty.this, "设置支付密码", "我们将发送验证码短信到号码："
				+ "\n" + UserInfo.getMobile(SettingSafeAty.this), "是", "否",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 发送短信验证码
						SendVerifyCode.getInstance().send(SettingSafeAty.this,
								bundle, "createSetPaymentPasswordSession",
								"设置支付密码", "paymentPasswordSessionID",
								loadingLayout, setPayPwdNbtn);
					}
				}, null);
	}

	/**
	 * 验证是否已经设置支付密码
	 */
	class CheckSetPaymentPwdTask extends BaseTask {
		public CheckSetPaymentPwdTask() {
			// Calls the server method "isSetPaymentPassword", with this page's loadingLayout
			// passed to the task.
			super(SettingSafeAty.this, "isSetPaymentPassword", SettingSafeAty.this.loadingLayout);
		}

		@Override
		protected void onSuccess(JSONObject result) {
			// The raw answer is cached first, so the next onResume takes the local branch. Then
			// "YES" hides the set row, and any other answer hides the reset row.
			String isSet = (String) result.get("hasPaymentPassword");
			SharePreferenceUtil.putString(SettingSafeAty.this,
					"has_payment_password", isSet, false);
			if ("YES".equals(result.get("hasPaymentPassword"))) {
				setPayPwdNbtn.setVisibility(View.GONE);
			} else {
				resetPayPwdNbtn.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onFail() {
			super.onFail();
			// A failed check closes the page instead of leaving the payment rows in an unknown
			// state.
			finishAty();
		}
	}
}
