/*
 * Runs end-to-end account tests that drive the real activities through AppDriver against the fresh
 * backend BackendRunner gives each test. Screens are steered by view ids and visible text. Each
 * test checks both what the app shows (toasts, dialog messages, visibility, titles) and what the
 * backend store recorded (passwords, security questions, sessions). The flows cover registration
 * and SMS codes, login after a lost session, login and payment passwords, and the lock pattern
 * with its timeout.
 */
package com.vallarix.assa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.vallarix.assa.activity.MainAty;
import com.vallarix.assa.activity.ValidVerifyCodeAty;
import com.vallarix.assa.activity.lockscreen.LockPwdSetAty;
import com.vallarix.assa.activity.lockscreen.LockScreenShowAty;
import com.vallarix.assa.activity.setting.SettingEditLoginPwdAty;
import com.vallarix.assa.activity.setting.SettingSafeAty;
import com.vallarix.assa.activity.user.ForgotPwdAty;
import com.vallarix.assa.activity.user.ForgotPwdResetAty;
import com.vallarix.assa.activity.user.LoginAty;
import com.vallarix.assa.activity.user.RegisterAty;
import com.vallarix.assa.activity.user.RegisterSetPwdAty;
import com.vallarix.assa.activity.user.SetPaymentPwdAty;
import com.vallarix.assa.activity.user.SetPaymentPwdConfirmAty;
import com.vallarix.assa.activity.user.SetPaymentPwdQuestionAty;
import com.vallarix.assa.activity.user.ValidatePaymentPwdAty;
import com.vallarix.assa.activity.user.ValidatePaymentPwdQuestionAty;
import com.vallarix.assa.business.UserInfo;
import com.vallarix.assa.utils.SharePreferenceUtil;
import com.vallarix.assa.widget.MyPwdEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.BackendRunner;
import backend.Store;

@RunWith(BackendRunner.class)
public class AccountTest {

	/**
	 * JUnit creates a new test instance per test method, so each test gets its own AppDriver.
	 */
	private final AppDriver app = new AppDriver();
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Eleven digits; the registration test shows that a seven-digit number is rejected as a bad
	 * format.
	 */
	private static final String MOBILE = "13912345678";

	@Before
	public void activitiesAsOnADevice() {
		// as on a device: an intent that no activity handles fails to start (ValidVerifyCodeAty
		// answers its caller that way)
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
	}

	/** The SMS code the backend last sent to this mobile. */
	private String code(String mobile) {
		// Read straight from the backend store, which records the code it sends, instead of from a
		// message on the device.
		return app.backend.store.smsCodes.get(mobile);
	}

	/** On ValidVerifyCodeAty: types the code and submits it. */
	private void verify(String code) {
		// Waiting first makes this usable both right after a dialog and after a failed attempt
		// left the screen open.
		app.waitFor(ValidVerifyCodeAty.class);
		app.type(R.id.cap_valid_edit, code);
		app.click(R.id.cap_valid_submit_btn);
	}

	private String dialogText() {
		return ((TextView) app.dialog().findViewById(R.id.comm_dialog_msg_tv)).getText().toString();
	}

	private void dialogOk() {
		app.clickInDialog(R.id.comm_dialog_ok_btn);
	}

	/** Draws a pattern on the 3x3 view: dots 0-8, left to right, top to bottom. */
	private void draw(String pattern) {
		View v = app.view(R.id.mLocusPassWordView);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < pattern.length(); i++) {
			int dot = pattern.charAt(i) - '0';
			// Each dot is the centre of its cell: column dot % 3 and row dot / 3 give x = width *
			// (2 * col + 1) / 6, e.g. dot 5 is column 2, row 1, so x is 5/6 of the width and y
			// half the height.
			float x = v.getWidth() * (2 * (dot % 3) + 1) / 6f, y = v.getHeight() * (2 * (dot / 3) + 1) / 6f;
			// All events share one timestamp; the first dot is a press, the rest are moves, and a
			// release follows at the last dot.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
			if (i == pattern.length() - 1)
				v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		}
		app.settle();
	}

	/**
	 * Leaves the app for a while and comes back. The app reads the wall clock, which the test cannot
	 * move, so the time it noted on leaving is set back by that much instead.
	 */
	private void away(Duration time) {
		app.leave();
		// 0 when nothing was stored; subtracting six minutes moves the noted time 360000 ms
		// earlier.
		long left = SharePreferenceUtil.getLong(ctx, "last_onstop_time", 0, false);
		SharePreferenceUtil.putLong(ctx, "last_onstop_time", left - time.toMillis(), false);
		app.comeBack();
	}

	/** A logged-out call (the session is unknown to the backend) leads from the safety settings (home entry 10) to LoginAty. */
	private LoginAty loginScreen() {
		app.openFromHome(10);
		return app.waitFor(LoginAty.class);
	}

	private void signIn(String mobile, String password) {
		app.type(R.id.login_phone_edit, mobile);
		app.type(R.id.login_pwd_edit, password);
		app.click(R.id.login_btn);
	}

	@Test
	public void registerWithSmsCodeLogsTheNewMemberIn() {
		loginScreen();
		// On the login screen this title-bar button leads to registration.
		app.click(R.id.titlebar_more_btn);
		app.waitFor(RegisterAty.class);

		// A seven-digit number fails the app's own format check: a toast and no dialog, so no code
		// is sent.
		app.type(R.id.reg_mobile_edit, "1391234");
		app.click(R.id.user_reg_btn);
		assertEquals("手机格式不对", app.toast());
		assertNull(app.dialog());

		app.type(R.id.reg_mobile_edit, MOBILE);
		app.click(R.id.user_reg_btn);
		// Before sending, the app asks to confirm the number in a dialog that shows it.
		assertTrue(dialogText().contains(MOBILE));
		dialogOk();
		String code = code(MOBILE);
		assertEquals(6, code.length());
		// Picks a six-digit code that differs from the real one, so the failure is certain.
		verify(code.equals("000000") ? "111111" : "000000");
		assertEquals("验证码错误", dialogText());
		dialogOk();
		// The correct code still works after a wrong attempt on the same screen.
		verify(code);

		app.waitFor(RegisterSetPwdAty.class);
		app.type(R.id.user_reg_pwd, "abc12345");
		app.type(R.id.user_reg_enpwd, "abc12346");
		app.type(R.id.user_reg_email, "new@example.com");
		app.click(R.id.user_reg_pwd_btn);
		assertEquals("两次输入密码不一致！", app.toast());
		app.type(R.id.user_reg_enpwd, "abc12345");
		app.click(R.id.user_reg_pwd_btn);

		app.waitFor(MainAty.class);
		// The store holds the password and email the app sent, and the member id and session the
		// app saved both point to that member.
		Store.Member m = app.backend.store.byMobile(MOBILE);
		assertEquals("abc12345", m.password);
		assertEquals("new@example.com", m.email);
		assertEquals(m.memberID, UserInfo.getMemberID(ctx));
		assertEquals(m, app.backend.store.bySession(UserInfo.getSessionID(ctx)));
	}

	@Test
	public void aResentCodeReplacesTheFirst() {
		loginScreen();
		app.click(R.id.login_fg_pwd_btn);
		app.type(R.id.forgot_pwd_mobile_edit, MOBILE);
		app.click(R.id.forgot_pwd_next_btn);
		// Forgot-password checks the number with the backend first; an unknown mobile gets this
		// dialog and the form stays open.
		assertEquals("该手机号尚未注册", dialogText());
		dialogOk();

		// Adding the member directly to the store makes the same number registered for the second
		// try.
		app.backend.store.addMember(MOBILE, "abc12345");
		app.click(R.id.forgot_pwd_next_btn);
		app.waitFor(ValidVerifyCodeAty.class);
		String first = code(MOBILE);
		// The resend button counts down in its label; after 61 simulated seconds its plain label
		// returns.
		assertTrue(app.text(R.id.cap_valid_get_btn).matches("获取验证码\\(\\d+\\)"));
		app.advance(Duration.ofSeconds(61));
		assertEquals("获取验证码", app.text(R.id.cap_valid_get_btn));
		app.click(R.id.cap_valid_get_btn);
		dialogOk();
		String second = code(MOBILE);
		// After a resend only the latest code is accepted; "x" is used if both codes happen to be
		// equal, so the first attempt is wrong either way.
		verify(first.equals(second) ? "x" : first);
		assertEquals("验证码错误", dialogText());
		dialogOk();
		verify(second);
		app.waitFor(ForgotPwdResetAty.class);
	}

	@Test
	public void loginAfterTheSessionEndedWithChangeOfAccount() {
		app.login(MOBILE);
		app.backend.store.addMember("13900000002", "xyz98765");
		// the backend no longer knows the device's session, and the safety settings ask it
		SharePreferenceUtil.putString(ctx, "sessionID", "Sgone", true);
		// Clearing the cached payment-password flag makes the safety screen call the backend,
		// which is what finds the session gone.
		SharePreferenceUtil.remove(ctx, "has_payment_password", false);
		loginScreen();
		assertEquals("登录已失效，请重新登录", app.toast());
		// The login screen keeps the previous mobile as fixed text and offers a change-account
		// button.
		assertEquals(MOBILE, app.text(R.id.login_phone_txt));
		assertEquals(View.VISIBLE, app.view(R.id.login_chg_btn).getVisibility());

		app.click(R.id.login_chg_btn);
		assertEquals("", app.text(R.id.login_phone_edit));
		assertEquals(View.GONE, app.view(R.id.login_phone_txt).getVisibility());

		// The other account's number with the first account's password is rejected, and the app
		// stays on LoginAty.
		signIn("13900000002", "abc12345");
		assertEquals("手机号或密码错误", dialogText());
		dialogOk();
		assertTrue(app.top() instanceof LoginAty);

		signIn("13900000002", "xyz98765");
		app.waitFor(MainAty.class);
		// The saved mobile and session now belong to the second account.
		assertEquals("13900000002", UserInfo.getMobile(ctx));
		assertEquals(app.backend.store.byMobile("13900000002"), app.backend.store.bySession(UserInfo.getSessionID(ctx)));
	}

	@Test
	public void forgotLoginPasswordSetsANewOne() {
		// m is the store's own record, so later checks on its fields see the backend's changes.
		Store.Member m = app.backend.store.addMember(MOBILE, "abc12345");
		loginScreen();
		app.click(R.id.login_fg_pwd_btn);
		app.waitFor(ForgotPwdAty.class);
		app.type(R.id.forgot_pwd_mobile_edit, MOBILE);
		app.click(R.id.forgot_pwd_next_btn);
		verify(code(MOBILE));

		app.waitFor(ForgotPwdResetAty.class);
		app.type(R.id.forgot_pwd_reset_new_edit, "new24680");
		app.type(R.id.forgot_pwd_reset_ensure_edit, "new24680");
		app.click(R.id.forgot_pwd_reset_btn);
		app.waitFor(LoginAty.class);
		assertEquals("密码重置成功，请重新登陆", app.toast());
		assertEquals("new24680", m.password);

		// The old password no longer works after the reset.
		signIn(MOBILE, "abc12345");
		assertEquals("手机号或密码错误", dialogText());
		dialogOk();
		signIn(MOBILE, "new24680");
		app.waitFor(MainAty.class);
		assertTrue(UserInfo.isLogin(ctx));
	}

	@Test
	public void changeLoginPasswordThenLogInWithTheNewOne() {
		Store.Member m = app.login(MOBILE);
		app.openFromHome(10);
		app.waitFor(SettingSafeAty.class);
		// The safety screen shows the account's mobile in the navigation button title.
		assertEquals("账号：" + MOBILE, app.text(R.id.widget_navbutton_title));
		app.clickText("修改登录密码");
		app.waitFor(SettingEditLoginPwdAty.class);

		// A wrong current password leaves the stored password unchanged.
		app.type(R.id.set_login_pwd_cur, "abc99999");
		app.type(R.id.set_login_pwd_new, "new13579");
		app.type(R.id.set_login_pwd_cf, "new13579");
		app.click(R.id.set_login_pwd_btn);
		assertEquals("当前登录密码错误", dialogText());
		dialogOk();
		assertEquals("abc12345", m.password);

		app.type(R.id.set_login_pwd_cur, "abc12345");
		app.click(R.id.set_login_pwd_btn);
		app.waitFor(LoginAty.class);
		assertEquals("密码修改成功，请重新登陆", app.toast());
		assertEquals("new13579", m.password);
		// Changing the login password logs the app out and prefills the mobile on the login
		// screen.
		assertFalse(UserInfo.isLogin(ctx));
		assertEquals(MOBILE, app.text(R.id.login_phone_edit));

		app.type(R.id.login_pwd_edit, "new13579");
		app.click(R.id.login_btn);
		app.waitFor(MainAty.class);
		assertEquals(m, app.backend.store.bySession(UserInfo.getSessionID(ctx)));
	}

	@Test
	public void setPaymentPasswordWithSmsCodeAndQuestions() {
		Store.Member m = app.login(MOBILE);
		app.openFromHome(10);
		app.waitFor(SettingSafeAty.class);
		// Without a payment password only the set entry is offered; the reset entry stays hidden.
		assertEquals(View.GONE, app.view(R.id.set_safe_resetpaypwd_nbtn).getVisibility());
		app.click(R.id.set_safe_setpaypwd_nbtn);
		// Confirms the SMS dialog, then enters the code that was sent.
		dialogOk();
		verify(code(MOBILE));

		app.waitFor(SetPaymentPwdQuestionAty.class);
		((Spinner) app.view(R.id.user_set_pay_pwd_question_1)).setSelection(1);
		((Spinner) app.view(R.id.user_set_pay_pwd_question_2)).setSelection(1);
		app.type(R.id.user_set_pay_pwd_question_answer1, "王芳");
		app.type(R.id.user_set_pay_pwd_question_answer2, "李强");
		app.settle();
		app.click(R.id.user_set_pay_pwd_question_btn);
		// Index 1 in both spinners picks the same question, which the screen rejects; index 7 in
		// the second gives a different one.
		assertEquals("两个问题不能一样", app.toast());
		((Spinner) app.view(R.id.user_set_pay_pwd_question_2)).setSelection(7);
		app.settle();
		app.click(R.id.user_set_pay_pwd_question_btn);

		app.waitFor(SetPaymentPwdAty.class);
		assertEquals("请设置6位支付密码", app.text(R.id.user_set_pay_pwd_tips));
		// keys types on the keypad, and six digits complete the entry; a run such as 123456 is
		// rejected as too simple and the screen stays open.
		app.keys("123456");
		assertEquals("密码过于简单，请重新设置", app.toast());
		app.keys("147258");
		app.waitFor(SetPaymentPwdConfirmAty.class);
		// A confirmation that differs returns to SetPaymentPwdAty with the mismatch hint shown,
		// and both entries must be made again.
		app.keys("147259");
		app.waitFor(SetPaymentPwdAty.class);
		assertEquals(View.VISIBLE, app.view(R.id.user_set_pay_pwd_neq_txt).getVisibility());
		app.keys("147258");
		app.waitFor(SetPaymentPwdConfirmAty.class);
		app.keys("147258");
		// After a matching second entry the confirm button is enabled.
		assertTrue(app.view(R.id.user_set_pay_pwd_en_btn).isEnabled());
		app.click(R.id.user_set_pay_pwd_en_btn);

		app.waitFor(SettingSafeAty.class);
		// The backend stored the new password and both chosen questions with their answers.
		assertEquals("147258", m.paymentPassword);
		assertEquals("您母亲的姓名是？", m.question1);
		assertEquals("王芳", m.answer1);
		assertEquals("您的小学校名是？", m.question2);
		assertEquals("李强", m.answer2);
		// Once a payment password exists, the set entry hides and the reset entry shows.
		assertEquals(View.GONE, app.view(R.id.set_safe_setpaypwd_nbtn).getVisibility());
		assertEquals(View.VISIBLE, app.view(R.id.set_safe_resetpaypwd_nbtn).getVisibility());
	}

	/** A member with a payment password, on a device that has not asked the backend about it yet. */
	private Store.Member payer() {
		Store.Member m = app.login(MOBILE);
		m.paymentPassword = "147258";
		m.question1 = "您父亲的姓名是？";
		m.answer1 = "张伟";
		m.question2 = "您的学号是？";
		m.answer2 = "20080915";
		// With the cached flag cleared, the safety screen asks the backend, which now reports a
		// payment password, so the set entry is hidden.
		SharePreferenceUtil.remove(ctx, "has_payment_password", false);
		app.openFromHome(10);
		app.waitFor(SettingSafeAty.class);
		assertEquals(View.GONE, app.view(R.id.set_safe_setpaypwd_nbtn).getVisibility());
		app.click(R.id.set_safe_resetpaypwd_nbtn);
		app.waitFor(ValidatePaymentPwdAty.class);
		return m;
	}

	@Test
	public void changePaymentPasswordAfterTheOldOne() {
		Store.Member m = payer();
		// A wrong payment password brings up an error dialog.
		app.keys("369258");
		assertEquals("支付密码错误", dialogText());
		dialogOk();
		app.keys("147258");

		app.waitFor(SetPaymentPwdAty.class);
		// The same SetPaymentPwdAty serves changing and resetting, with the title depending on the
		// route taken.
		assertEquals("修改支付密码", app.text(R.id.titlebar_title_txt));
		// pasted in one go, seven digits: the first six are the password
		((MyPwdEditText) app.view(R.id.user_set_pay_pwd_edit)).getSecurityEdit().setText("2583691");
		// The screen moved on with the first six of the seven pasted digits, as the matching
		// confirmation 258369 shows.
		app.waitFor(SetPaymentPwdConfirmAty.class);
		app.keys("258369");
		app.click(R.id.user_set_pay_pwd_en_btn);
		app.waitFor(SettingSafeAty.class);
		assertEquals("258369", m.paymentPassword);
	}

	@Test
	public void forgotPaymentPasswordWithSmsCodeAndSecurityAnswer() {
		Store.Member m = payer();
		// Resetting a forgotten payment password starts with an SMS code.
		app.click(R.id.user_validate_pay_pwd_forgot);
		verify(code(MOBILE));

		app.waitFor(ValidatePaymentPwdQuestionAty.class);
		Spinner questions = (Spinner) app.view(R.id.user_reset_pay_pwd_question);
		// Three entries; index 2 is checked against the second question's answer, so it selects
		// that question.
		assertEquals(3, questions.getCount());
		questions.setSelection(2);
		app.type(R.id.user_reset_pay_pwd_question_answer, "19990101");
		app.settle();
		app.click(R.id.user_reset_pay_pwd_question_btn);
		assertEquals("密保问题答案错误", dialogText());
		dialogOk();
		app.type(R.id.user_reset_pay_pwd_question_answer, "20080915");
		app.click(R.id.user_reset_pay_pwd_question_btn);

		app.waitFor(SetPaymentPwdAty.class);
		// Reached through the security question, the same screen shows the title for a new
		// password.
		assertEquals("设置新支付密码", app.text(R.id.titlebar_title_txt));
		app.keys("852963");
		app.waitFor(SetPaymentPwdConfirmAty.class);
		app.keys("852963");
		app.click(R.id.user_set_pay_pwd_en_btn);
		app.waitFor(SettingSafeAty.class);
		assertEquals("852963", m.paymentPassword);
	}

	@Test
	public void lockPatternSetUnlocksAfterLeavingAndCancels() {
		app.login(MOBILE);
		app.openFromHome(10);
		app.waitFor(SettingSafeAty.class);
		// A new login starts with the lock unchecked; ticking the checkbox opens pattern setup.
		assertFalse(((CheckBox) app.view(R.id.set_safe_is_lock_cb)).isChecked());
		app.click(R.id.set_safe_is_lock_cb);
		app.waitFor(LockPwdSetAty.class);
		// Pattern 0125 runs along the top row and then to the middle right; setup asks for it
		// twice, resets on a mismatch, and two matching draws complete it.
		draw("0125");
		assertEquals("请再次输入解锁图案。", app.text(R.id.lock_screen_setting_tips));
		draw("0124");
		assertEquals("与上次输入不一致，请重新输入。", app.text(R.id.lock_screen_setting_tips));
		draw("0125");
		draw("0125");
		app.waitFor(SettingSafeAty.class);
		assertEquals("设置成功。", app.toast());
		assertTrue(((CheckBox) app.view(R.id.set_safe_is_lock_cb)).isChecked());
		assertEquals(View.VISIBLE, app.view(R.id.set_safe_lock_screen_pwd).getVisibility());

		app.back();
		app.waitFor(MainAty.class);
		// Two minutes away does not lock and six minutes does, so the timeout lies between them.
		away(Duration.ofMinutes(2));
		assertTrue(app.top() instanceof MainAty);
		away(Duration.ofMinutes(6));
		app.waitFor(LockScreenShowAty.class);
		// 048 is the diagonal; a wrong pattern reports the tries left and keeps the lock screen.
		draw("048");
		assertEquals("密码错误,还可以再输入4次", app.text(R.id.lock_screen_show_tips));
		assertTrue(app.top() instanceof LockScreenShowAty);
		draw("0125");
		app.waitFor(MainAty.class);

		app.openFromHome(10);
		app.waitFor(SettingSafeAty.class);
		// Unticking asks for the pattern on the lock screen, without the other-account option, and
		// then removes the stored pattern.
		app.click(R.id.set_safe_is_lock_cb);
		app.waitFor(LockScreenShowAty.class);
		assertEquals(View.GONE, app.view(R.id.lock_screen_show_other_login).getVisibility());
		draw("0125");
		app.waitFor(SettingSafeAty.class);
		assertFalse(((CheckBox) app.view(R.id.set_safe_is_lock_cb)).isChecked());
		assertEquals(View.GONE, app.view(R.id.set_safe_lock_screen_pwd).getVisibility());
		assertNull(SharePreferenceUtil.getString(ctx, "lockScreenPwd", false));
		app.back();
		// With the lock off, a long absence no longer shows the lock screen.
		away(Duration.ofMinutes(6));
		assertTrue(app.top() instanceof MainAty);
	}

	@Test
	public void otherAccountFromThePatternScreenLogsOut() {
		app.login(MOBILE);
		// A pattern stored directly, the introduction marked as seen and the start ad removed from
		// the seed data make a fresh start reach the lock screen.
		SharePreferenceUtil.putString(ctx, "lockScreenPwd", "0125", false);
		app.seenIntroduction();
		app.backend.store.seed.remove("appStartAd");
		app.start();
		app.waitFor(LockScreenShowAty.class);
		app.click(R.id.lock_screen_show_other_login);
		app.waitFor(LoginAty.class);
		// Choosing another account logs out but keeps the mobile shown on the login screen.
		assertFalse(UserInfo.isLogin(ctx));
		assertEquals(MOBILE, app.text(R.id.login_phone_txt));
	}
}
