/*
 * Shows the member's cash balance, fetched from "getMemberBalance" each time the screen resumes.
 * It swaps between the balance and a no-network view depending on the result. The top-right button
 * opens the order list for order type "30".
 */
package com.vallarix.assa.activity.my;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vallarix.assa.R;
import com.vallarix.assa.activity.order.OrderListAty;
import com.vallarix.assa.base.BaseAty;
import com.vallarix.assa.task.BaseTask;
import com.vallarix.assa.utils.Convert;
import com.vallarix.assa.utils.json.JSONObject;

public class MyCashAty extends BaseAty {
	private TextView tvCash;
	private String cash;
	private View vNoNetWork;

	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.my_cash);
		super.onCreate(savedInstanceState);
		setPageTitle("零钱");
		vNoNetWork = findViewById(R.id.comm_no_network);
		tvCash = (TextView) findViewById(R.id.my_cash_tv);
		setMoreBtn(0, "收支明细");
		initAnnounce("announce_myCash");
	}

	@Override
	protected void onResume() {
		super.onResume();
        // The balance is requested on every resume, so returning from the withdrawal screen shows
        // a fresh value.
        task = new BaseTask(this, "getMemberBalance",loadingLayout);
        task.setOnResultListener(new BaseTask.onResultListener() {
			public void onSuccess(JSONObject result, Context ctx) {
				cash = Convert.ObjectToPrice(result.getJSONObject("memberbalance").get("cash"));
				tvCash.setText("￥" + cash);
				vNoNetWork.setVisibility(View.GONE);
				// The formatted cash is also put into the inherited bundle, the same object whose
				// keys are set before startAty elsewhere here.
				bundle.putString("cash",cash);
			}
            public void onFail(Context ctx){
                vNoNetWork.setVisibility(View.VISIBLE);
            }
        });
        task.execute();
	}
	
	public void gotoWithDraw(View v){
		startAty(WithDrawAty.class);
	}
	
	public void doRefresh(View v) {
		// Refresh reruns the same request by calling onResume directly.
		onResume();
	}
	
	@Override
	public void more(View v) {
		// These keys are placed in the inherited bundle before startAty, which is how the order
		// list receives its type and title here.
		bundle.putString("orderType", "30");
		bundle.putString("title", "提现账单");
		startAty(OrderListAty.class);
	};
}
