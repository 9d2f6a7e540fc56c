/*
 * Shared helpers used through one lazily created instance that holds no state of its own. They
 * cover connectivity checks, starting activities, centred toasts, the soft keyboard and version
 * info. They also sync the stored push IDs to the server and show per-page announcements kept in
 * preferences with a show counter. The remaining helpers build bitmaps from drawables and
 * reflections, and format distances as text.
 */
package com.vallarix.assa.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.vallarix.assa.task.SyncPushInfoTask;
import com.vallarix.assa.utils.json.JSONObject;

import java.util.Locale;

/**
 * App-wide helpers, one process-wide instance.
 */
public class ComUtil
{
	private static ComUtil instance = null;
	
	public static ComUtil getInstance()
	{
		if (instance == null)
		{
			instance = new ComUtil();
		}
		return instance;
	}
	
	/**
	 * 判断是否有可用的网络连接
	 */
	public boolean isNetWorkOK(Context ctx)
	{
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when there is no default network, which counts as offline.
		return info != null && info.isConnected();
	}
	
	public void startAty(Context ctx, Class<?> cls)
	{
		startAty(ctx, cls, null);
	}
	
	/**
	 * 跳转到指定页面，bundle为null时不传递参数
	 */
	public void startAty(Context ctx, Class<?> cls, Bundle bundle)
	{
		Intent intent = new Intent();
		intent.setClass(ctx, cls);
		if (bundle != null)
		{
			intent.putExtras(bundle);
		}
		ctx.startActivity(intent);
	}
	
	/**
	 * 显示toast提示，居中显示
	 */
	public void toast(Context ctx, String msg)
	{
		Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * 隐藏输入框软键盘；没有获得焦点的控件时不做处理
	 */
	public void hideKeyBoard(Activity aty)
	{
		View focus = aty.getCurrentFocus();
		if (focus != null)
		{
			InputMethodManager im = (InputMethodManager) aty.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is tied to a window, so the focused view's window token is used to
			// close it.
			im.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * 当前版本名称，如"1.0.0"；读取失败时返回""
	 */
	public String getVersionName(Context ctx)
	{
		try
		{
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return "";
		}
	}
	
	/**
	 * 版本名称去掉"."后的数字，如"1.0.0"为100，与CheckUpdateTask比较版本的方式相同
	 */
	public int getIntVersionName(Context ctx)
	{
		// Example: "1.0.0" becomes "100" and then 100, while "2.1" becomes 21. A name with any
		// character other than digits and dots, or the "" returned on a failed read, makes
		// parseInt throw NumberFormatException.
		return Integer.parseInt(getVersionName(ctx).replace(".", ""));
	}
	
	/**
	 * 获得当前时间的指定格式,如"yyyyMMdd"
	 */
	public String getCurrentDateTime(String pattern)
	{
		return DateUtil.getCurrentDateTime(pattern);
	}
	
	/**
	 * 把本机保存的推送userId和channelId同步到服务器；两者都已保存时才同步，同步失败时SyncPushInfoTask清空两者
	 */
	public void syncPushNotificationInfo(Context ctx)
	{
		String pushUserID = SharePreferenceUtil.getString(ctx, "push_user_id", true);
		String pushChannelID = SharePreferenceUtil.getString(ctx, "push_channel_id", true);
		// Both IDs must be non-blank; with only one saved, nothing is sent.
		if (!Validate.isEmpty(pushUserID) && !Validate.isEmpty(pushChannelID))
		{
			SyncPushInfoTask task = new SyncPushInfoTask(ctx, "syncPushInfo", null);
			task.isShowMsg = false;
			task.queryMap.put("pushUserID", pushUserID);
			task.queryMap.put("pushChannelID", pushChannelID);
			task.queryMap.put("appType", "android");
			task.execute();
		}
	}
	
	/**
	 * 显示页面公告。key为"announce_"+page，即GetInitializationsTask保存公告的键；
	 * 只显示最近一次初始化返回的页面（announce_names）中的公告，显示content，并把showCount加1；
	 * 公告带有maxShowCount(大于0)时，显示满该次数后不再显示。没有公告时隐藏layout。
	 */
	public void loadAnnounce(Activity aty, String key, View layout, TextView txt)
	{
		// The layout is hidden first, so every early return and any exception before the text is
		// set leave it hidden.
		layout.setVisibility(View.GONE);
		String names = SharePreferenceUtil.getString(aty, "announce_names", false);
		String str = SharePreferenceUtil.getString(aty, key, false);
		// The key must start with "announce_"; for example "announce_home" yields page "home". A
		// key shorter than the prefix throws here, outside the try block.
		String page = key.substring("announce_".length());
		// The leading comma added to names, together with the comma after page, makes this a
		// whole-item match. For example, names "home,mine," with page "mine" matches ",mine,", and
		// "ome" never matches inside "home". A name is found only when a comma follows it.
		if (Validate.isEmpty(names) || Validate.isEmpty(str) || !("," + names).contains("," + page + ","))
		{
			return;
		}
		try
		{
			JSONObject announce = new JSONObject(str);
			// A page whose announcement changed ID comes back without showCount from GetInitializationsTask.
			int showCount = announce.has("showCount") ? announce.getInt("showCount") : 0;
			int maxShowCount = announce.has("maxShowCount") ? announce.getInt("maxShowCount") : 0;
			// Example with maxShowCount 3: the announcement shows while showCount is 0, 1 or 2
			// (stored as 1, 2 and 3) and is hidden from then on. A maxShowCount of 0, or none,
			// means no limit.
			if (maxShowCount > 0 && showCount >= maxShowCount)
			{
				return;
			}
			txt.setText(Convert.IsoToUtf8(announce.get("content")));
			layout.setVisibility(View.VISIBLE);
			// The incremented count is written back under the same key, so the next visit to the
			// page sees it.
			announce.put("showCount", showCount + 1);
			SharePreferenceUtil.putString(aty, key, announce.toString(), false);
		}
		catch (Exception e)
		{}
	}
	
	/**
	 * null时返回null；没有固有尺寸的Drawable按1像素绘制
	 */
	public Bitmap drawableToBitmap(Drawable drawable)
	{
		if (drawable == null)
		{
			return null;
		}
		if (drawable instanceof BitmapDrawable)
		{
			// A BitmapDrawable's own bitmap is returned directly, without drawing.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// getIntrinsicWidth and getIntrinsicHeight are -1 for drawables without a size, such as a
		// plain colour. The minimum of 1 keeps createBitmap from getting a zero or negative size.
		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
	
	/**
	 * 倒影：图片下半部分上下翻转，自上而下渐隐；null时返回null
	 */
	public Bitmap createReflectedImage(Bitmap bitmap)
	{
		if (bitmap == null)
		{
			return null;
		}
		int width = bitmap.getWidth();
		// Example: a 200-pixel-tall image reflects its bottom 100 rows. A 1-pixel-tall image gives
		// 0, which is raised to 1.
		int height = Math.max(bitmap.getHeight() / 2, 1);
		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);
		// preScale(1, -1) flips the cut-out bottom part vertically.
		Bitmap flipped = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() - height, width, height, matrix, false);
		Bitmap reflection = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(reflection);
		canvas.drawBitmap(flipped, 0, 0, null);
		Paint paint = new Paint();
		// The gradient runs from alpha 0x70 at the top to fully transparent at the bottom. With
		// DST_IN the drawn image keeps only that alpha, so the reflection fades downward.
		paint.setShader(new LinearGradient(0, 0, 0, height, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP));
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, 0, width, height, paint);
		return reflection;
	}
	
	/**
	 * 当前位置到(lng,lat)的距离：不足1公里显示米，如"850m"，否则显示公里，如"1.2km"
	 */
	public String calculateDistance(Location location, double lng, double lat)
	{
		float[] results = new float[1];
		// distanceBetween takes latitude first, so lat and lng are passed in the reverse order of
		// this method's parameters; results[0] is in metres.
		Location.distanceBetween(location.getLatitude(), location.getLongitude(), lat, lng, results);
		if (results[0] < 1000)
		{
			// Example: 849.6 m gives "850m", and 1234 m gives "1.2km" below. Locale.CHINA keeps
			// the decimal separator a dot on any device locale.
			return Math.round(results[0]) + "m";
		}
		return String.format(Locale.CHINA, "%.1fkm", results[0] / 1000);
	}
	
	/**
	 * 输入的卡号与建行支付页面所用的卡号是否一致。本应用没有记录建行页面所用卡号的地方，
	 * 无从确认一致，因此总是返回false
	 */
	public boolean isCcbBankCardNoMatch(String bankCardNo)
	{
		return false;
	}
}
