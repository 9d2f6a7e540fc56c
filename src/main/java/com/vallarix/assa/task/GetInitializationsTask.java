/*
 * Calls "getInitializations" with the app type and, when logged in, the session ID, then stores
 * each returned announcement in shared preferences under "announce_" plus its page. A stored
 * showCount is kept only when the saved entry for that page has the same announcementID; a missing
 * or unparsable entry resets it to zero. The list of pages is saved under "announce_names", and
 * any failure while reading the reply is silently dropped.
 */
package com.vallarix.assa.task;

import android.content.Context;

import com.vallarix.assa.business.UserInfo;
import com.vallarix.assa.utils.SharePreferenceUtil;
import com.vallarix.assa.utils.Validate;
import com.vallarix.assa.utils.json.JSONArray;
import com.vallarix.assa.utils.json.JSONObject;

public class GetInitializationsTask extends BaseTask {
	public GetInitializationsTask(Context ctx){
		super(ctx, "getInitializations");
		if(UserInfo.isLogin(ctx)){
		   this.queryMap.put("sessionID", UserInfo.getSessionID(ctx));
		}
		this.queryMap.put("appType", "android");
		this.isShowMsg=false;
	}
	@Override
	protected void onSuccess(JSONObject result) {
		super.onSuccess(result);
		try{
			JSONArray announcements=result.getJSONArray("announcements");
			StringBuffer announceNames=new StringBuffer();
			for(int i=0; i<announcements.length();i++){
				JSONObject o=announcements.getJSONObject(i);
				String id=o.getString("announcementID");
				String page=String.valueOf(o.get("page"));
				// Every page is followed by a comma, so pages 3 and 5 give "3,5," with a trailing
				// comma.
				announceNames.append(page+",");
				String str=SharePreferenceUtil.getString(ctx, "announce_"+page,false);
				if(!Validate.isEmpty(str)){
					try{
						JSONObject old=new JSONObject(str);
						// When the saved ID differs, o is stored without any showCount field.
						if(id.equals(old.getString("announcementID"))){
							o.put("showCount",old.getInt("showCount"));
						}
					}catch(Exception e){
						o.put("showCount",0);
					}
				}
				else{
					o.put("showCount",0);
				}
				SharePreferenceUtil.putString(ctx, "announce_"+page, o.toString(),false);
			}
			SharePreferenceUtil.putString(ctx, "announce_names", announceNames.toString(),false);
		}catch(Exception e){
		}
	}
}
