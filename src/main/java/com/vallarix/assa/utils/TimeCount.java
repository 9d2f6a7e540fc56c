/*
 * Runs a sixty-second countdown that ticks each second. While it runs, the button is disabled,
 * turned gray and shows the seconds left; when it ends, the button is restored.
 */
package com.vallarix.assa.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import com.vallarix.assa.R;

public class TimeCount extends CountDownTimer
{
	private Context ctx;
	private Button btn;
	private int txt;
	
	public TimeCount(Button btn, int txt, Context ctx)
	{
		super(60000, 1000);
		this.btn = btn;
		this.ctx = ctx;
		this.txt = txt;
	}
	
	@Override
	public void onFinish()
	{
		btn.setText(ctx.getResources().getString(txt));
		btn.setBackgroundResource(R.drawable.shape_purple);
		btn.setClickable(true);
	}
	
	@Override
	public void onTick(long l)
	{
		btn.setClickable(false);
		btn.setBackgroundResource(R.drawable.shapegray);
		// For example, l = 59000 appends "(59)"; the integer division truncates to whole seconds.
		btn.setText(ctx.getResources().getString(txt) + "(" + l / 1000 + ")");
	}
}
