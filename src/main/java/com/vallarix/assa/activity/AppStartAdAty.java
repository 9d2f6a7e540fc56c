/*
 * Shows a cached start-up ad as the full-screen background with a countdown, then opens MainAty.
 * AppStartAty caches the bitmap and passes imageUrl, linkUrl and showTime in the extras. onCreate
 * reads the bitmap back from the "image" ACache under imageUrl, and goes straight to MainAty when
 * it is missing. TimeCount drives the countdown and the automatic exit, while gotoAdLink and
 * gotoMain, the layout's click handlers, cancel it and leave early.
 */
package com.vallarix.assa.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallarix.assa.R;
import com.vallarix.assa.utils.ComUtil;
import com.vallarix.assa.utils.ScreenUtil;
import com.vallarix.assa.utils.cache.ACache;

public class AppStartAdAty extends Activity {

	private int showTime;
	
	private TimeCount timeCount;
	
	private RelativeLayout layout;
	private TextView tipsTxt;
	
	private String linkUrl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.appstart_ad);
		
		layout = (RelativeLayout) findViewById(R.id.appstart_ad_layout);
		tipsTxt = (TextView) findViewById(R.id.appstart_ad_tips);
		
		ScreenUtil.setChenJin(AppStartAdAty.this, findViewById(R.id.appstart_ad_layout));
		
		Bundle bundle = this.getIntent().getExtras();
		
		ACache mCache = ACache.getACache(AppStartAdAty.this, "image");
		
		Bitmap bitmap = mCache.getAsBitmap(bundle.getString("imageUrl"));
		
		linkUrl = bundle.getString("linkUrl");
		
		showTime = bundle.getInt("showTime");
		
		// No cached bitmap means there is nothing to show, so the timer is never created and the
		// ad screen is skipped; this is why onDestroy checks timeCount for null.
		if(bitmap == null)
		{
			ComUtil.getInstance().startAty(AppStartAdAty.this, MainAty.class);
			AppStartAdAty.this.finish();
			return;
		}
		
		layout.setBackgroundDrawable(new BitmapDrawable(bitmap));
				
		timeCount = new TimeCount();
		timeCount.start();
		
	}
	
	/**
	 * Starts MainAty first and BrowserAty on top of it, so closing the browser returns to the main
	 * screen rather than to this finished ad.
	 */
	public void gotoAdLink(View v)
	{
		timeCount.cancel();
		
		ComUtil.getInstance().startAty(AppStartAdAty.this, MainAty.class);
		
		if(linkUrl != null)
		{
			Bundle bundle = new Bundle();
			bundle.putString("url", linkUrl);
			bundle.putString("title", "");
			ComUtil.getInstance().startAty(AppStartAdAty.this, BrowserAty.class, bundle);
			
		}
		
		
		AppStartAdAty.this.finish();
	}
	
	public void gotoMain(View v)
	{
		timeCount.cancel();
		ComUtil.getInstance().startAty(AppStartAdAty.this, MainAty.class);

		AppStartAdAty.this.finish();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 离开广告页后不再倒计时打开首页
		if (timeCount != null)
			timeCount.cancel();
	}
	
	class TimeCount extends CountDownTimer {  
        public TimeCount() {  
            // Runs for showTime seconds plus 3 and ticks every second; with showTime 3 the timer
            // lasts 6000 ms.
            super(showTime*1000 + 3000, 1000);  
            tipsTxt.setText(showTime+2+"s>>");
        }  
      
        @Override  
        public void onFinish() {  
        	
        }  
      
        @Override  
        public void onTick(long millisUntilFinished) {        	
        	// Whole seconds left, by integer division: 4500 ms gives 4, shown as 2s>>. When it
        	// reaches 1 the ad ends here, so onFinish is left empty.
        	long s = millisUntilFinished/1000;
        	if(s == 1)
        	{
        		ComUtil.getInstance().startAty(AppStartAdAty.this, MainAty.class);
        		
        		cancel();
        		
        		AppStartAdAty.this.finish();
        	}
        	else
        	{
        		tipsTxt.setText(s-2+"s>>"); 

        	}
        }  
    } 
}
