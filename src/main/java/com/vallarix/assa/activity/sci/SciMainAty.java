/*
 * Entry menu for social security card functions. Query and activation each open their own screen,
 * payment only shows a "not yet available" toast, and news opens the in-app browser on a fixed
 * page.
 */
package com.vallarix.assa.activity.sci;

import android.os.Bundle;
import android.view.View;

import com.vallarix.assa.R;
import com.vallarix.assa.activity.BrowserAty;
import com.vallarix.assa.base.BaseAty;

/**
 * 描述：社保卡首页
 */
public class SciMainAty extends BaseAty {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.sci_main);
		super.onCreate(savedInstanceState);
		setPageTitle("社保卡");
		initAnnounce("announce_sci");

	}

	/**
	 * 方法描述：社保卡查询
	 * 
	 * @param v
	 */
	public void sscardMainQuery(View v) {
		startAty(SciQueryAty.class);
	}

	/**
	 * 方法描述：社保卡激活
	 * 
	 * @param v
	 */
	public void sscardMainJh(View v) {
		startAty(SciEnableAty.class);
	}

	/**
	 * 方法描述：社保卡支付
	 * 
	 * @param v
	 */
	public void sscardMainPay(View v) {
		toast("社保卡支付功能开发中，敬请期待");
	}

	/**
	 * 方法描述：社保卡相关新闻
	 * 
	 * @param v
	 */
	public void sscardMainNews(View v) {
		// The URL and page title are put into the shared bundle before the browser screen starts.
		bundle.putString("url", "http://www.gdzjsi.gov.cn/outside/index.html");
		bundle.putString("title", "湛江市社会保险基金管理局");
		startAty(BrowserAty.class);
	}
}
