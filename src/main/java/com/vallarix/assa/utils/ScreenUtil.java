/*
 * Handles the status bar for translucent layouts. It reads the status bar height once, through
 * reflection on the platform's internal dimension resources, caches it, and uses it to pad a root
 * view.
 */
package com.vallarix.assa.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Field;

@SuppressLint("InlinedApi")
public class ScreenUtil
{
	private static int sbar;
	
	
	public static int getStatusBarHeight(Context ctx)
	{
		// sbar stays 0 after a failed lookup, so the lookup is retried on the next call.
		if(sbar<=0)
		{
			int x = 0;
	    try {
	        Class c = Class.forName("com.android.internal.R$dimen");
	        Object obj = c.newInstance();
	        Field field = c.getField("status_bar_height");
	         // The field holds a resource id, which getDimensionPixelSize then converts to pixels.
	         x = Integer.parseInt(field.get(obj).toString());
	        sbar=ctx.getResources().getDimensionPixelSize(x);
	    } catch (Exception e1) {
	        e1.printStackTrace();
	    } 
		}
		
    return sbar;
	}
	
	
	public static void setChenJin(Activity aty,View root){
		// Padding the root by the bar height keeps content from being drawn under the now
		// translucent status bar. Roots that are GONE are skipped.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT&&root != null && root.getVisibility() != View.GONE)
		{
			root.setPadding(0, getStatusBarHeight(aty), 0, 0);
			aty.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
}
