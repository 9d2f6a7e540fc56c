/*
 * Lets the user set the unlock pattern by drawing it twice. The first completed drawing is held in
 * password. The second must match it, and only then is the pattern saved under "lockScreenPwd"
 * together with a fresh "last_onstop_time", after which the activity returns RESULT_OK and closes.
 * A mismatch discards the first drawing and starts over.
 */
package com.vallarix.assa.activity.lockscreen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.vallarix.assa.R;
import com.vallarix.assa.utils.ScreenUtil;
import com.vallarix.assa.utils.SharePreferenceUtil;

/**
 * 解锁密码设置界面
 */
public class LockPwdSetAty extends Activity {

	private TextView tipsTxt;

	/**
	 * An empty value means no first drawing has been taken yet; onComplete uses exactly that test
	 * to tell the first entry from the confirming one.
	 */
	private String password = "";

	private Toast toast;

	private LockPwdViewAty lpwv;

	public void doBottombarReturn(View mView) {
		this.finish();
	}

	/**
	 * Keeps one Toast and swaps its text, so repeated mismatches replace the message instead of
	 * queueing new toasts.
	 */
	private void showToast(CharSequence message) {
		if (null == toast) {
			toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		} else {
			toast.setText(message);
		}
		toast.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.lock_password_setting);
		ScreenUtil.setChenJin(this,
				findViewById(R.id.lock_password_setting_layout));
		tipsTxt = (TextView) findViewById(R.id.lock_screen_setting_tips);
		lpwv = (LockPwdViewAty) findViewById(R.id.mLocusPassWordView);
		lpwv.setOnCompleteListener(new LockPwdViewAty.OnCompleteListener() {

			@Override
			public void onComplete(String mPassword) {
				if ("".equals(password)) {
					password = mPassword;
					tipsTxt.setText("请再次输入解锁图案。");
					// The view is cleared after each step so the next drawing starts from an empty
					// grid.
					lpwv.clearPassword();
				} else {
					if (!password.equals(mPassword)) {

						tipsTxt.setText("与上次输入不一致，请重新输入。");
						showToast("与上次输入不一致，请重新输入。");
						// Resetting to empty sends the next drawing back into the first-entry
						// branch, so the user must enter the pattern twice again.
						password = "";
						lpwv.clearPassword();
					} else {
						showToast("设置成功。");
						lpwv.clearPassword();
						SharePreferenceUtil.putString(LockPwdSetAty.this,
								"lockScreenPwd", password, false);
						SharePreferenceUtil.putString(LockPwdSetAty.this,
								"lockScreenPwd", password, false);
						// Stamps the current time with the new pattern, so the stored time matches
						// the moment the pattern was set.
						SharePreferenceUtil.putLong(LockPwdSetAty.this,
								"last_onstop_time", System.currentTimeMillis(),
								false);
						LockPwdSetAty.this.setResult(RESULT_OK);
						LockPwdSetAty.this.finish();
					}
				}
			}
		});
	}
}
