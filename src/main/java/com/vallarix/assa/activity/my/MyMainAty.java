/*
 * Builds the "my" home page, showing the cash and points from "getMemberBalance" on two nav
 * buttons. The address entry is hidden when the "my_show_address" preference is "NO". The balance
 * loads once in onCreate and again on the refresh button. onResume reloads it only after the cash
 * page has been opened, which is tracked by isRefresh.
 */
package com.vallarix.assa.activity.my;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.vallarix.assa.R;
import com.vallarix.assa.activity.address.AddressListAty;
import com.vallarix.assa.base.BaseAty;
import com.vallarix.assa.task.BaseTask;
import com.vallarix.assa.utils.Convert;
import com.vallarix.assa.utils.SharePreferenceUtil;
import com.vallarix.assa.utils.Validate;
import com.vallarix.assa.utils.json.JSONObject;
import com.vallarix.assa.widget.NavButton;

/**
 * 我的主页
 * 
 */
public class MyMainAty extends BaseAty {
	private NavButton navBtnCash, navBtnPoints;
	private View addressNavbtn;
	/**
	 * Set only by gotoMyCase and cleared once onResume has reloaded, so returning from other
	 * screens does not trigger a request.
	 */
	private boolean isRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.my_main);
		super.onCreate(savedInstanceState);

		setPageTitle("我的");
		initAnnounce("announce_my");

		navBtnCash = (NavButton) findViewById(R.id.my_cash_navbtn);
		navBtnPoints = (NavButton) findViewById(R.id.my_points_navbtn);
		addressNavbtn = findViewById(R.id.my_address_navbtn);

		// 加载余额信息
		loadBalance();

		//是否显示地址菜单
		String isShowAddress=SharePreferenceUtil.getString(this, "my_show_address",true);
		// Only the exact string "NO" hides the entry; any other value, including null, leaves it
		// visible.
		if("NO".equals(isShowAddress)){
			addressNavbtn.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 刷新数据
		if (isRefresh) {
			this.loadBalance();
			isRefresh = false;
		}
	}

	public void gotoMyCase(View v) {
		// The flag is set before the cash page opens, so the onResume that runs on return reloads
		// the balance.
		isRefresh = true;
		this.startAty(MyCashAty.class);
	}

	public void gotoMyAddress(View v) {
		bundle.putBoolean("isFromMy", true);
		this.startAty(AddressListAty.class);
	}

	public void gotoBaosteelCard(View v) {
		this.startAty(BaosteelCardAty.class);
	}

	public void doRefresh(View v) {
		loadBalance();
	}

	private void loadBalance() {
		// Unlike MyCashAty, no loading layout is passed here.
		task = new BaseTask(MyMainAty.this, "getMemberBalance");
		task.setOnResultListener(new BaseTask.onResultListener() {
			public void onSuccess(JSONObject result, Context ctx) {
				JSONObject balance = result.getJSONObject("memberbalance");
				navBtnCash.setInfoText(Convert.LongToPrice(balance.getLong("cash")));
				// Cash is read as a long and formatted as a price; empty points show as "0".
				navBtnPoints.setInfoText(Validate.isEmpty(balance.get("points")) ? "0" : balance.get("points").toString());
			}

			public void onFail(Context ctx) {

			}
		});
		task.execute();
	}
}
