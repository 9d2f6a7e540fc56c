/*
 * Provides a 0-9 and delete keypad. The constructor inflates widget_keyboard into this layout and
 * gives every key a click handler that forwards to whichever listener is set at the moment of the
 * click. Number keys report their digit as a one-character String and the delete key calls
 * onNumDeleted. The keypad keeps no entered text, so the listener owns the input.
 */
package com.vallarix.assa.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.vallarix.assa.R;

/**
 * 输入支付密码用的数字键盘：0-9与删除键
 */
public class MyKeyboard extends LinearLayout {

	/** 数字键，下标即数字 **/
	private static final int[] NUM_BTN_IDS = { R.id.widget_keyboard_0_btn, R.id.widget_keyboard_1_btn,
			R.id.widget_keyboard_2_btn, R.id.widget_keyboard_3_btn, R.id.widget_keyboard_4_btn,
			R.id.widget_keyboard_5_btn, R.id.widget_keyboard_6_btn, R.id.widget_keyboard_7_btn,
			R.id.widget_keyboard_8_btn, R.id.widget_keyboard_9_btn };

	private OnNumClickListener numClickListener;
	private OnNumDeleteListener numDeleteListener;

	public MyKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.widget_keyboard, this);

		for (int i = 0; i < NUM_BTN_IDS.length; i++) {
			// Each handler captures its own final digit string, so the key at NUM_BTN_IDS[7]
			// reports "7".
			final String num = String.valueOf(i);
			findViewById(NUM_BTN_IDS[i]).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Listeners are read at click time, so they can be set after inflation; clicks
					// while none is set are dropped.
					if (numClickListener != null) {
						numClickListener.onNumClicked(num);
					}
				}
			});
		}
		findViewById(R.id.widget_keyboard_del_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (numDeleteListener != null) {
					numDeleteListener.onNumDeleted();
				}
			}
		});
	}

	public void setOnNumClickListener(OnNumClickListener l) {
		numClickListener = l;
	}

	public void setOnNumDeleteListener(OnNumDeleteListener l) {
		numDeleteListener = l;
	}

	/** 点击数字键 **/
	public interface OnNumClickListener {
		public void onNumClicked(String num);
	}

	/** 点击删除键 **/
	public interface OnNumDeleteListener {
		public void onNumDeleted();
	}
}
