/*
 * Posts a status-bar notification that opens the given activity, with optional extras, when
 * tapped. Each call builds the notification, wraps the intent in a PendingIntent keyed by notifyId
 * and posts it to NotificationManager under that same id.
 */
package com.vallarix.assa.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vallarix.assa.R;

public class NotifyUtil
{
	private Context context;
	
	public NotifyUtil(Context context)
	{
		this.context = context;
	}
	
	/**
	 * 
	 * @param notifyId  该推送的ID;同一ID将被取代
	 * @param title     推送的title
	 * @param content   推送的内容
	 * @param cls       点击跳转到那个Activity
	 * @param bundle    传递的参数
	 */
	public void sendNotify(int notifyId,String title,String content,Class<?> cls,Bundle bundle)
	{
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		//定义通知栏展现的内容信息
		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = "爱赏";
		// The current time is given as the notification's event time.
		long when = System.currentTimeMillis();
		@SuppressWarnings("deprecation")
		Notification notification = new Notification(icon, tickerText, when);
		
		//定义下拉通知栏执行的intent
		Intent notificationIntent =new Intent(context, cls);
		if(bundle != null)
		{
			notificationIntent.putExtras(bundle);
		}		
		// The notification id doubles as the PendingIntent request code, so each id keeps its own
		// intent. FLAG_UPDATE_CURRENT makes a repeat id replace the earlier extras instead of
		// reusing the old ones.
		PendingIntent contentIntent = PendingIntent.getActivity(context, notifyId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Plain assignment replaces any flags already on the notification.
		notification.flags=Notification.FLAG_AUTO_CANCEL;  //点击的时候自动消失

		notification.defaults=Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE; //响铃并振动

		// setLatestEventInfo sets the title, the text and the tap intent in the standard layout.
		notification.setLatestEventInfo(context, title, content, contentIntent);
		
		//用mNotificationManager的notify方法通知用户生成标题栏消息通知
		mNotificationManager.notify(notifyId,notification);
	}
}
