/*
 * Base activity that the app's pages extend. On create it registers the page with SysApplication
 * and reads the intent extras into bundle, which is never null afterwards, along with ID and the
 * session ID. After setContentView, onContentChanged looks up the shared title text, right-hand
 * button and loading view; any of these is null on a layout that lacks it. onResume and onPause
 * share the stored "last_onstop_time" to decide whether to open the gesture-lock page, and
 * isLocking stops that time from being refreshed while the lock page is up. The navigation helpers
 * pass this same bundle on, so keys added to it travel to every later page.
 */
package com.vallarix.assa.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vallarix.assa.R;
import com.vallarix.assa.activity.BrowserAty;
import com.vallarix.assa.activity.SysApplication;
import com.vallarix.assa.activity.lockscreen.LockScreenShowAty;
import com.vallarix.assa.business.UserInfo;
import com.vallarix.assa.task.BaseTask;
import com.vallarix.assa.utils.ComUtil;
import com.vallarix.assa.utils.ScreenUtil;
import com.vallarix.assa.utils.SharePreferenceUtil;
import com.vallarix.assa.utils.ShareUtil;
import com.vallarix.assa.utils.Validate;

/**
 * 页面基类：标题栏、等待事件、页面间传递的参数、手势密码锁屏
 */
public class BaseAty extends Activity {
	/** 离开应用超过此时间(毫秒)后回来，需要输入手势密码 */
	private static final long LOCK_TIME = 5 * 60 * 1000;

	/** 页面参数，跳转时传给下一个页面 */
	protected Bundle bundle;

	/** 参数中的"ID" */
	protected String ID;

	/** SessionID */
	protected String sessionID;

	/** 异步任务 */
	protected BaseTask task;

	/** 等待事件(view_loading) */
	protected View loadingLayout;

	protected ComUtil comUtil = ComUtil.getInstance();

	protected ShareUtil shareUtil;

	/** 标题栏右侧按钮 */
	protected TextView titleMoreBtn;

	private TextView titleTxt;

	/** 是否正在显示解锁页面，此时不记录离开时间 */
	private boolean isLocking;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		// getExtras is null when the page was started without extras; an empty Bundle takes its
		// place so that subclasses and startAty can use it without null checks.
		bundle = getIntent().getExtras();
		if (bundle == null)
			bundle = new Bundle();
		ID = bundle.getString("ID");
		sessionID = UserInfo.getSessionID(this);
	}

	/**
	 * setContentView之后取得标题栏和等待事件的控件，setContentView在super.onCreate之前或之后调用都可以
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		titleTxt = (TextView) findViewById(R.id.titlebar_title_txt);
		titleMoreBtn = (TextView) findViewById(R.id.titlebar_more_btn);
		loadingLayout = findViewById(R.id.view_loading);
		ScreenUtil.setChenJin(this, findViewById(R.id.comm_titlebar_layout));
	}

	/**
	 * 设置了手势密码，且离开应用超过LOCK_TIME时，显示解锁页面
	 */
	@Override
	protected void onResume() {
		super.onResume();
		String lockScreenPwd = SharePreferenceUtil.getString(this, "lockScreenPwd", false);
		long lastStopTime = SharePreferenceUtil.getLong(this, "last_onstop_time", 0, false);
		// Example: a password is set and the last pause was at t; resuming at t + 6 minutes gives
		// 360000 ms, which is more than 300000, so the page locks. If no time has been stored, the
		// default of 0 makes the gap huge, so the first resume with a password set always locks.
		isLocking = !Validate.isEmpty(lockScreenPwd) && System.currentTimeMillis() - lastStopTime > LOCK_TIME;
		if (isLocking)
			startActivity(new Intent(this, LockScreenShowAty.class));
	}

	/**
	 * 记录离开页面的时间。在onPause中记录：打开下一个页面时，它的onResume在本页面的onStop之前执行。
	 * 解锁页面显示时不记录，解锁后由解锁页面记录
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (!isLocking)
			SharePreferenceUtil.putLong(this, "last_onstop_time", System.currentTimeMillis(), false);
	}

	/**
	 * 显示toast提示
	 */
	protected void toast(String msg) {
		comUtil.toast(this, msg);
	}

	/**
	 * 设置页面标题
	 */
	protected void setPageTitle(int title) {
		setPageTitle(getString(title));
	}

	/**
	 * 设置页面标题
	 */
	protected void setPageTitle(String title) {
		// Before setContentView has run, titleTxt is still null and this call does nothing.
		if (titleTxt != null)
			titleTxt.setText(title);
	}

	/**
	 * 显示标题栏右侧按钮
	 * 
	 * @param iconRes 图标，0为不显示图标
	 * @param text 按钮文字
	 */
	protected void setMoreBtn(int iconRes, String text) {
		if (titleMoreBtn != null) {
			titleMoreBtn.setVisibility(View.VISIBLE);
			titleMoreBtn.setText(text);
			// An iconRes of 0 leaves any drawable already on the button in place rather than
			// clearing it.
			if (iconRes != 0)
				titleMoreBtn.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
		}
	}

	/**
	 * 返回
	 */
	public void back(View v) {
		finish();
	}

	/**
	 * 标题栏右侧按钮，由子类实现
	 */
	public void more(View v) {
	}

	/**
	 * 跳转到指定页面，传递bundle
	 */
	protected void startAty(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		// The whole page bundle is forwarded, including keys this page added itself, such as the
		// url and title written by startBrowser. Those keys reach every page opened through
		// startAty or startAtyForResult.
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 跳转到指定页面并等待返回结果，传递bundle
	 */
	protected void startAtyForResult(Class<?> cls, int requestCode) {
		Intent intent = new Intent(this, cls);
		intent.putExtras(bundle);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 设置返回结果并关闭页面
	 */
	protected void returnResult(int resultCode) {
		setResult(resultCode);
		finish();
	}

	/**
	 * 显示页面公告，页面布局中有公告(comm_announce)时
	 * 
	 * @param key 公告的键，"announce_"+页面
	 */
	protected void initAnnounce(String key) {
		View layout = findViewById(R.id.comm_announce_lo);
		TextView txt = (TextView) findViewById(R.id.comm_announce_txt);
		// Both the announcement layout and its text view must exist in the layout; otherwise
		// nothing is loaded.
		if (layout != null && txt != null)
			comUtil.loadAnnounce(this, key, layout, txt);
	}

	/**
	 * 网络是否可用
	 */
	protected boolean isNetWorkOK() {
		return comUtil.isNetWorkOK(this);
	}

	/**
	 * 用内置浏览器打开网址
	 */
	protected void startBrowser(String url, String title) {
		// These keys stay in this page's bundle after the browser returns, so later startAty calls
		// from this page carry them as well.
		bundle.putString("url", url);
		bundle.putString("title", title);
		startAty(BrowserAty.class);
	}
}
