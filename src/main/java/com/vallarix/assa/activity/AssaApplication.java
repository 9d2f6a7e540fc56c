/*
 * Application subclass that starts shared services when the process starts. It initialises
 * AssaHandler, creates a synchronized string map for process-wide values, launches the
 * initialization and config tasks, and configures the Universal Image Loader singleton.
 * getmDataByKey and setmDataByKey read and write that map.
 */
package com.vallarix.assa.activity;

import android.content.Context;
import android.graphics.Bitmap;

import com.baidu.frontia.FrontiaApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.vallarix.assa.task.GetConfigsTask;
import com.vallarix.assa.task.GetInitializationsTask;
import com.vallarix.assa.utils.AssaHandler;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AssaApplication extends FrontiaApplication {
	private Context ctx;
	private Map<String, String> mData;

	/**
	 * Returns the synchronized wrapper itself; callers that iterate over it must hold its lock, as
	 * Collections.synchronizedMap requires.
	 */
	public Map<String, String> getmData() {
		return mData;
	}

	/**
	 * 根据key获取存于全局变量中的值
	 * 
	 * @param key
	 * @return 若存在，则返回值，否则返回null
	 */
	public String getmDataByKey(String key) {
		return mData.get(key);
	}

	/**
	 * 存储一个key,value到全局变量
	 * 
	 * @param key
	 * @param value
	 * @return 若key值已存在，则返回原value，否则返回null
	 */
	public String setmDataByKey(String key, String value) {
		return mData.put(key, value);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		ctx = this.getApplicationContext();

		AssaHandler assaHandler = AssaHandler.getInstance();
		assaHandler.init(ctx);

		// mData is replaced by its synchronized view, so the plain HashMap is never reachable and
		// each get or put is locked. The field is null until onCreate reaches this point.
		mData = new HashMap<String, String>();
		mData = Collections.synchronizedMap(mData);

		GetInitializationsTask initTask = new GetInitializationsTask(ctx);
		initTask.execute();

		GetConfigsTask configTask = new GetConfigsTask(ctx);
		configTask.execute();
		
		initImageLoader(getApplicationContext());

	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
    public static void initImageLoader(Context context) {
        // Memory and disk caching, RGB_565 bitmaps
    	DisplayImageOptions.Builder dioBuilder = new DisplayImageOptions.Builder();
    	dioBuilder.cacheInMemory(true);
    	dioBuilder.cacheOnDisk(true);
    	dioBuilder.cacheInMemory(true);
    	dioBuilder.cacheOnDisk(true);
    	dioBuilder.bitmapConfig(Bitmap.Config.RGB_565);
    	        
    	
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        
        builder.writeDebugLogs();
        
        // These options become the default for every display call that passes none of its own.
        builder.defaultDisplayImageOptions(dioBuilder.build());
 
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(builder.build());
        
    }
}
