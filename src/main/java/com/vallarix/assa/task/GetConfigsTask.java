/*
 * Fetches the "getConfigs" map without showing messages and copies every key into shared
 * preferences, converting each value with Convert.IsoToUtf8. Later readers find the values under
 * the server's own key names.
 */
package com.vallarix.assa.task;

import android.content.Context;

import com.vallarix.assa.utils.Convert;
import com.vallarix.assa.utils.SharePreferenceUtil;
import com.vallarix.assa.utils.json.JSONObject;

import java.util.HashMap;
import java.util.Set;

public class GetConfigsTask extends BaseTask {
	public GetConfigsTask(Context ctx){
		super(ctx, "getConfigs");
		this.isShowMsg=false;
	}
	@Override
	protected void onSuccess(JSONObject result) {
		super.onSuccess(result);
		HashMap<String,Object>configs= Convert.jsonToHashMap(result);
		for(int i=0; i<configs.size(); i++){
			Set<String> keys=configs.keySet();
			if(keys!=null){
				for(String key:keys){
					// true is passed for every config entry, while GetInitializationsTask passes
					// false for its announcement keys.
					SharePreferenceUtil.putString(ctx, key, Convert.IsoToUtf8(configs.get(key)), true);
				}
			}
		}
	}
}
