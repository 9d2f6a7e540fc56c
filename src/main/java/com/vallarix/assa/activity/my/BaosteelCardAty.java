/*
 * Acts as a hub for the user's Baosteel card. It reads flags and URLs from SharePreferenceUtil and
 * routes to recharge, rebate tickets, the consumption bill, the FAQ page and sharing. Both
 * recharge and tickets open BaosteelRechargeAty, told apart only by the rechargeType extra in the
 * shared bundle.
 */
package com.vallarix.assa.activity.my;

import android.os.Bundle;
import android.view.View;

import com.vallarix.assa.R;
import com.vallarix.assa.activity.BrowserAty;
import com.vallarix.assa.activity.order.OrderListAty;
import com.vallarix.assa.base.BaseAty;
import com.vallarix.assa.utils.SharePreferenceUtil;
import com.vallarix.assa.utils.ShareUtil;
import com.vallarix.assa.utils.Validate;

public class BaosteelCardAty extends BaseAty {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.my_baosteel_card);
		super.onCreate(savedInstanceState);
		setPageTitle(R.string.my_baosteel_card);
		initAnnounce("announce_baosteel");
		setMoreBtn(0,"分享");
	}

	/**
	 * 宝钢充值
	 */
	public void gotoBaosteelRecharge(View v) {
		// Only the exact value "NO" blocks entry; a null or any other value lets the user through.
		String isActive = SharePreferenceUtil.getString(this, "baosteel_recharge", true);
		if ("NO".equals(isActive)) {
			toast("宝钢系统维护中...");
		} else {
			// rechargeType 0 selects recharge here, and gotoBaosteelTicket passes 1 to the same
			// activity.
			bundle.putInt("rechargeType", 0);
			startAty(BaosteelRechargeAty.class);
		}
	}

	/**
	 * 宝钢返点券
	 */
	public void gotoBaosteelTicket(View v) {
		String isActive = SharePreferenceUtil.getString(this, "baosteel_ticket", true);
		if ("NO".equals(isActive)) {
			toast("宝钢系统维护中...");
		} else {
			bundle.putInt("rechargeType", 1);
			startAty(BaosteelRechargeAty.class);
		}
	}

	/**
	 * 宝钢消费记录
	 */
	public void gotoBaosteelRecord(View v) {
		bundle.putString("title", "宝钢消费账单");
		// OrderListAty receives the order types "40,41" as one comma-separated string.
		bundle.putString("orderType","40,41");
		startAty(OrderListAty.class);
	}

	/**
	 * 宝钢常见疑问
	 */
	public void gotoBaosteelQa(View v) {
		String qaUrl = SharePreferenceUtil.getString(this, "baosteel_qa_url", true);
		// An empty or missing FAQ url shows a toast instead of opening the browser.
		if (Validate.isEmpty(qaUrl)) {
			toast("暂无常见疑问");
		} else {
			bundle.putString("title", "宝钢充值常见疑问");
			bundle.putString("url", qaUrl);
			startAty(BrowserAty.class);
		}
	}

	@Override
	public void more(View v) {
		shareUtil = ShareUtil.getInstance(this);
		String url = SharePreferenceUtil.getString(this, "baosteel_share_url", true);
		String title= SharePreferenceUtil.getString(this, "baosteel_share_title", true);
		String desc= SharePreferenceUtil.getString(this, "baosteel_share_desc", true);
		String icon = SharePreferenceUtil.getString(this, "baosteel_share_icon", true);
		// Only url is checked for null; title, desc and icon are passed on even when they are
		// null.
		if(url!=null){
			shareUtil.setUrl(url);
			shareUtil.setTitle(title);
			shareUtil.setDescription(desc);
			shareUtil.setIconUrl(icon, true);
		}else{
			toast("系统出错啦");
		}
	}
}
