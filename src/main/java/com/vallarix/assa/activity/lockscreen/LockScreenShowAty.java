/*
 * Shows the unlock pattern prompt and checks each drawn pattern against the stored
 * "lockScreenPwd". Only one instance is kept, through UserInfo.lockScreenAty, and
 * UserInfo.isUnLock stays false until a match. The isCancelPwd extra changes the flow: a correct
 * entry then removes the stored pattern, the other-login view is hidden, and Back falls through to
 * normal handling. Five wrong drawings, or confirming doLogin's dialog, remove the pattern and
 * call UserInfo.ExitLogin.
 */
package com.vallarix.assa.activity.lockscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.vallarix.assa.R;
import com.vallarix.assa.activity.SysApplication;
import com.vallarix.assa.business.UserInfo;
import com.vallarix.assa.utils.ScreenUtil;
import com.vallarix.assa.utils.SharePreferenceUtil;

public class LockScreenShowAty extends Activity {

	private TextView tipsTxt;

	private LockPwdViewAty lpwv;

	private boolean isCancelPwd;

	private View otherView;

	private Bundle bundle;

	/**
	 * Remaining attempts, decremented before it is tested: wrong entries show 4, 3, 2 and 1 left,
	 * and the fifth reaches 0 and logs out.
	 */
	private int miss_count = 5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SysApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.lock_screen_show);
		ScreenUtil.setChenJin(this, findViewById(R.id.lock_screen_show_layout));
		UserInfo.isUnLock = false;
		// Finishes any earlier lock screen before this one registers itself, so at most one stays
		// open.
		if (UserInfo.lockScreenAty != null)
			UserInfo.lockScreenAty.finish();
		UserInfo.lockScreenAty = this;
		bundle = getIntent().getExtras();
		// With no extras the screen acts as a plain unlock, not as pattern removal.
		if (bundle != null)
			isCancelPwd = bundle.getBoolean("isCancelPwd");
		else
			isCancelPwd = false;

		tipsTxt = (TextView) findViewById(R.id.lock_screen_show_tips);
		otherView = findViewById(R.id.lock_screen_show_other_login);
		if (isCancelPwd) {
			otherView.setVisibility(View.GONE);
		}

		lpwv = (LockPwdViewAty) findViewById(R.id.mLocusPassWordView);
		lpwv.setOnCompleteListener(new LockPwdViewAty.OnCompleteListener() {

			@Override
			public void onComplete(String mPassword) {
				String tempPassword = SharePreferenceUtil.getString(
						LockScreenShowAty.this, "lockScreenPwd", false);
				// With no stored pattern the null check fails, so every drawing counts as a miss
				// and uses up an attempt.
				if (tempPassword != null && tempPassword.equals(mPassword)) {
					SharePreferenceUtil.putLong(LockScreenShowAty.this,
							"last_onstop_time", System.currentTimeMillis(), false);
					UserInfo.isUnLock = true;
					// In cancel mode a correct drawing both unlocks and deletes the pattern, which
					// turns the lock off.
					if (isCancelPwd) {
						SharePreferenceUtil.remove(LockScreenShowAty.this,
								"lockScreenPwd", false);
					}

					LockScreenShowAty.this.setResult(RESULT_OK);
					LockScreenShowAty.this.finish();
				} else {
					miss_count--;
					if (miss_count == 0) {
						// The screen is finished and the pattern removed before ExitLogin runs, so
						// no stored pattern is left after the logout.
						LockScreenShowAty.this.finish();
						SharePreferenceUtil.remove(LockScreenShowAty.this,
								"lockScreenPwd", false);
						UserInfo.ExitLogin(LockScreenShowAty.this);
					} else {
						tipsTxt.setText("密码错误,还可以再输入"
								+ String.valueOf(miss_count) + "次");
						lpwv.clearPassword();
					}
				}
			}
		});
	}

	/**
	 * The forgotten-pattern path runs the same cleanup as five misses, but only after the user
	 * confirms in a dialog.
	 */
	public void doLogin(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("忘记手势密码，需要重新登录。");
		builder.setTitle("提示");
		builder.setNegativeButton("重新登录",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						LockScreenShowAty.this.finish();
						SharePreferenceUtil.remove(LockScreenShowAty.this,
								"lockScreenPwd", false);
						UserInfo.ExitLogin(LockScreenShowAty.this);
					}
				});
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		// Not cancelable, so the dialog closes only through one of its two buttons.
		alert.setCancelable(false);
		alert.show();
	}

	public void doOtherLogin(View view) {
		UserInfo.ExitLogin(LockScreenShowAty.this);
	}

	/**
	 * Time of the last Back press that showed the exit hint; starting at 0 makes the first press
	 * always show the hint.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (!isCancelPwd) {
				// Two Back presses within 5000 ms leave the app: the first shows the hint and
				// records the time, and a second inside the window calls exit.
				if ((System.currentTimeMillis() - exitTime) > 5000) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.main_exit_tips)
									+ getString(R.string.app_name),
							Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
				} else {
					SysApplication.getInstance().exit();
				}
				// The event is consumed, so Back never just closes the lock screen while it is
				// guarding the app.
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
