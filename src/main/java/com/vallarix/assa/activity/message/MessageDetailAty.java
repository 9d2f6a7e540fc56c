/*
 * Shows a message detail screen by inflating the message_detail layout; it holds no logic of its
 * own.
 */
package com.vallarix.assa.activity.message;

import android.os.Bundle;

import com.vallarix.assa.R;
import com.vallarix.assa.base.BaseAty;

public class MessageDetailAty extends BaseAty {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_detail);
	}
}
