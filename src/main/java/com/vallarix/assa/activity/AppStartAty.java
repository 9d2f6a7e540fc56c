/*
 * Splash screen that decides where the app goes on launch. onCreate records the first-use date,
 * asks the server for a start-up ad and registers for Baidu push. The ad request's success and
 * failure callbacks both call start, so the app always moves on. start then routes to WhatsNewAty
 * after a version change, to AppStartAdAty once the ad image has been downloaded and cached, or
 * otherwise straight to MainAty.
 */
package com.vallarix.assa.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.android.pushservice.PushManager;
import com.vallarix.assa.R;
import com.vallarix.assa.service.baidupush.Utils;
import com.vallarix.assa.task.BaseTask;
import com.vallarix.assa.task.DownImageTask;
import com.vallarix.assa.utils.ComUtil;
import com.vallarix.assa.utils.ScreenUtil;
import com.vallarix.assa.utils.SharePreferenceUtil;
import com.vallarix.assa.utils.cache.ACache;
import com.vallarix.assa.utils.json.JSONObject;

public class AppStartAty extends Activity {
	
	private View bg;
	
	private JSONObject appStartAd;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appstart);
  
        bg = findViewById(R.id.appstart_bg);
        
        ScreenUtil.setChenJin(AppStartAty.this, bg);
        
        SysApplication.getInstance().addActivity(this);
        
        initConfig();
        
        getInitializations();
        
        baiduPush();
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming back means the user cannot leave the splash while the ad request or image
		// download is still pending.
		if (keyCode == KeyEvent.KEYCODE_BACK
				 && event.getAction() == KeyEvent.ACTION_DOWN) {
				
				
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
	}

    
    
    private void initConfig()
    {
    	// The date is kept as a yyyyMMdd integer and is 0 when never stored. A stored value later
    	// than today's number, as after a clock change, is also replaced. A parse failure leaves
    	// the stored value alone.
    	int firstDate = SharePreferenceUtil.getInt(AppStartAty.this, "firstUseAppDate", 0, true);
    	
    	try
    	{
    		int crd = Integer.parseInt(ComUtil.getInstance().getCurrentDateTime("yyyyMMdd"));
    		
    		if(firstDate == 0 || firstDate > crd)
    		{
    			SharePreferenceUtil.putInt(AppStartAty.this, "firstUseAppDate", crd, true);
    		}
    	}
    	catch(Exception e)
    	{
    		
    	}
    }
    
    
    private void getInitializations()
    {
    	BaseTask startAdTask = new BaseTask(AppStartAty.this, "getAppStartAd"); 
    	startAdTask.baseCacheTime = 1200;
    	startAdTask.timeout = 8000;
    	startAdTask.isShowMsg = false;
    	// Success and failure both end in start. A reply without appStartAd leaves the field null,
    	// which start treats as no ad.
    	startAdTask.setOnResultListener(new BaseTask.onResultListener(){
			
			@Override
			public void onSuccess(JSONObject result,
					Context ctx) {
				try
		        {
					appStartAd = result.getJSONObject("appStartAd");
					
		        }catch(Exception e)
		        {
		        	
		        }
				
				start();
				
			}

			@Override
			public void onFail(Context ctx) {
				
				start();
					
				
				
			}
    		
    		
    	});
    	
    	startAdTask.execute();
    	
    	
    	return;
    }
    
    private void start()
    {
    	String version = SharePreferenceUtil.getString(AppStartAty.this, "app_version", true);
    	
    	String curVersion = ComUtil.getInstance().getVersionName(AppStartAty.this);
    	
    	// A new install or a version change always gets the what's-new screen, even when an ad is
    	// available; the ad is only considered when the stored version matches.
    	if(!curVersion.equals(version))
    	{
    		SharePreferenceUtil.putString(AppStartAty.this, "app_version", curVersion, true);
    		
    		Intent intent = new Intent(AppStartAty.this,WhatsNewAty.class);
        	
        	startActivity(intent);
        	
        	this.finish();
    	}
    	else if(appStartAd != null && appStartAd.has("imageUrl"))
    	{
    		final String imageUrl = appStartAd.getString("imageUrl");
    		
    		final String linkUrl = appStartAd.getString("linkUrl");
    		
    		final int showTime = appStartAd.getInt("showTime");
    		
    		// The ad screen is opened only after the image has downloaded; a failed download goes
    		// straight to MainAty instead.
    		DownImageTask imgTask = new DownImageTask(AppStartAty.this, imageUrl);
    		
    		imgTask.setOnLoadedListener(new DownImageTask.onLoadedListener(){

				@Override
				public void onSuccess(Bitmap bitmap, Context ctx) {
					// AppStartAdAty looks the image up under the ad's own imageUrl
					ACache.getACache(ctx, "image").put(imageUrl, bitmap);
					Bundle bundle = new Bundle();
					bundle.putString("imageUrl", imageUrl);
					bundle.putString("linkUrl", linkUrl);
					bundle.putInt("showTime", showTime);
					
					
					// The splash finishes right after starting the next screen, so it is not left
					// in the back stack.
					ComUtil.getInstance().startAty(ctx, AppStartAdAty.class, bundle);
					AppStartAty.this.finish();
				}

				@Override
				public void onFail(Context ctx) {
					
					Intent intent = new Intent(ctx,MainAty.class);
					startActivity(intent);	    
					AppStartAty.this.finish();
				}
    			
				
    			
    		});
    		
    		imgTask.execute();
    		
    		
    	}
    	else
    	{
    		Intent intent = new Intent(AppStartAty.this,MainAty.class);
        	
        	startActivity(intent);
        	
        	this.finish();
    	}
    	
    }	
    
    private void baiduPush()
    {
			BaiduPushTask mTask = new BaiduPushTask(AppStartAty.this);
			mTask.execute();
    }
    
	/**
	 * Registers with the push service off the main thread, using the value Utils.getMetaValue
	 * returns for "api_key". The result is ignored, and onPostExecute adds nothing beyond the
	 * default.
	 */
	class BaiduPushTask extends AsyncTask<String, Integer, Object> {
		public Context ctx;

		public BaiduPushTask(Context _ctx) {
			ctx = _ctx;
		}

		@Override
		protected Object doInBackground(String... params) {
			// 0: login with api key
			PushManager.startWork(ctx,
					0,
					Utils.getMetaValue(ctx, "api_key"));
			
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}
	}
}
