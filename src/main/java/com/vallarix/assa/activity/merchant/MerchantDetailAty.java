/*
 * Shows one merchant's details and lets the user follow it. onCreate finds the views and calls
 * bind, which hands them to a QueryMerchantDetailTask keyed by the inherited ID, with
 * loadingLayout and dataLayout passed along. attention sends an OperateTask for the same merchant
 * using the inherited sessionID. Both tasks are stored in the inherited task field.
 */
package com.vallarix.assa.activity.merchant;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallarix.assa.R;
import com.vallarix.assa.base.BaseAty;
import com.vallarix.assa.task.OperateTask;
import com.vallarix.assa.task.QueryMerchantDetailTask;

import java.util.HashMap;

@SuppressLint("SetJavaScriptEnabled")
public class MerchantDetailAty extends BaseAty {

	/** 关注按钮 */
	private Button btn;

	/** 数据布局 */
	private LinearLayout dataLayout;

	/** 商家图片 */
	private View logoImg;

	/** 商家的详细内容 */
	private TextView contentTxt, addressTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is already in place while BaseAty's
		// onCreate runs.
		setContentView(R.layout.merchant_detail);
		super.onCreate(savedInstanceState);

		setPageTitle(bundle.getString("title"));
		btn = (Button) findViewById(R.id.merchant_dt_btn);
		dataLayout = (LinearLayout) findViewById(R.id.merchant_dt_dataLayout);
		contentTxt = (TextView) findViewById(R.id.merchant_dt_content);
		addressTxt = (TextView) findViewById(R.id.merchant_dt_address);
		logoImg = findViewById(R.id.merchant_dt_img);
		bind();
	}

	private void bind() {
		// Maps response field names to the views they fill, so the task can write "description"
		// and "wallPaperFileName" into them.
		HashMap<String, View> assignViews = new HashMap<String, View>();
		assignViews.put("description", contentTxt);
		assignViews.put("wallPaperFileName", logoImg);
		QueryMerchantDetailTask sjTask = new QueryMerchantDetailTask(this,
				"getMerchant", "merchant", loadingLayout, assignViews, null,
				dataLayout);
		sjTask.queryMap.put("merchantID", ID);
		// The address view is handed over as a field, separate from the name-to-view map.
		sjTask.addressTxt = addressTxt;
		task = sjTask;
		sjTask.execute();
	}

	public void attention(View v) {
		// Sets the loading layout's height to 100 px before the follow request starts.
		loadingLayout.getLayoutParams().height = 100;
		task = new OperateTask(this, "applyMemberCard", loadingLayout, btn,
				null, "关注成功");
		task.queryMap.put("sessionID", sessionID);
		task.queryMap.put("merchantID", ID);
		task.execute();
	}
}
