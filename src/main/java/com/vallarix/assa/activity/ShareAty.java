/*
 * Shows a two-cell grid of share targets. Tapping a cell closes the screen and passes the cell's
 * index to the ShareUtil instance's weixinShareUrl. Leaving any other way clears
 * StaticVariables.shareCoupon in onDestroy.
 */
package com.vallarix.assa.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.vallarix.assa.R;
import com.vallarix.assa.base.BaseAty;
import com.vallarix.assa.utils.ShareUtil;
import com.vallarix.assa.utils.StaticVariables;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareAty extends BaseAty {
	private GridView grid;
	/**
	 * Each map fills one grid cell, with "img" holding a drawable id and "txt" a label; the add
	 * order sets the click position, so the first map is position 0.
	 */
	ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	/**
	 * Stays true unless a grid cell is tapped, and onDestroy reads it to decide whether to drop
	 * the shared coupon.
	 */
	private boolean isFinishByCancel = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_share);

		grid = (GridView) findViewById(R.id.comm_share_grid);

		shareUtil = ShareUtil.getInstance(this);

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("img", R.drawable.share_wx);
		map.put("txt", "微信");
		listItem.add(map);

		map = new HashMap<String, Object>();
		map.put("img", R.drawable.share_pyq);
		map.put("txt", "朋友圈");
		listItem.add(map);

		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,
				R.layout.comm_share_item, new String[] { "img", "txt" },
				new int[] { R.id.comm_share_item_img,
						R.id.comm_share_item_txt });
		grid.setAdapter(listItemAdapter);

		grid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				isFinishByCancel = false;// 不管是通过哪儿的分享回来，都表示调用过分享
				// finish() only schedules destruction, and the flag was cleared first, so
				// onDestroy keeps the coupon for the share call that follows.
				finish();
				switch (position) {
				case 0:
					shareUtil.weixinShareUrl(ShareAty.this, 0);
					break;
				case 1:
					shareUtil.weixinShareUrl(ShareAty.this, 1);
					break;
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isFinishByCancel) {
			StaticVariables.shareCoupon = null;
		}
	}
}
