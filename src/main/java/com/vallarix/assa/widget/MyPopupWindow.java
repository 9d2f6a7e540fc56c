/*
 * Shows a full-screen popup that lists the given strings in a ListView, one comm_listview_item_1
 * row each. Item clicks go straight to the caller's listener, which must dismiss the popup itself.
 * The cancel button and taps on the root view outside the list close it.
 */
package com.vallarix.assa.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.vallarix.assa.R;

/**
 * 从底部弹出的选项菜单，每一项是一个TextView<br/>
 * 点击选项调用传入的监听器（由监听器自己dismiss），点击取消或菜单以外的地方关闭
 */
public class MyPopupWindow extends PopupWindow {

	public MyPopupWindow(Activity context, String[] items, AdapterView.OnItemClickListener itemsOnClick) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.widget_pop_window, null);

		ListView listView = (ListView) view.findViewById(R.id.widget_pop_list);
		listView.setAdapter(new ArrayAdapter<String>(context, R.layout.comm_listview_item_1, items));
		listView.setOnItemClickListener(itemsOnClick);

		View.OnClickListener dismissListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		view.findViewById(R.id.widget_pop_cancel_btn).setOnClickListener(dismissListener);
		// The root view fills the screen because width and height are MATCH_PARENT, so a tap
		// outside the list and the cancel button reaches this listener.
		view.setOnClickListener(dismissListener);

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// Focusable lets the popup receive key events such as the back key.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x80000000));
	}
}
