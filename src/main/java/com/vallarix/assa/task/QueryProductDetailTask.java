/*
 * Extends the single-object binding with product-specific fields. After the parent fills its
 * mapped views, this class formats the price and looks for the default product image. It shows
 * that image's URL as text and loads the image into an ImageView.
 */
package com.vallarix.assa.task;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallarix.assa.utils.Convert;
import com.vallarix.assa.utils.cache.ImageLoader;
import com.vallarix.assa.utils.json.JSONArray;
import com.vallarix.assa.utils.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class QueryProductDetailTask extends QuerySingleTask {
	private String returnParmName;

	/**
	 * The caller must assign all three views. Everything after the parent call sits in a catch
	 * that ignores every exception, so a missing view or key silently leaves the remaining views
	 * unset.
	 */
	public ImageView productImage;
	public TextView amountTxt;
	public TextView productImageUrlTxt;

	public QueryProductDetailTask(Activity ctx, String methodName, String returnParmName, View loadingLayout, HashMap<String, View> assignViews, HashMap<View, Integer> isShowViews, View dataLayout) {
		super(ctx, methodName, returnParmName, loadingLayout, assignViews, isShowViews, dataLayout);
		this.returnParmName = returnParmName;
	}

	@Override
	protected void onSuccess(JSONObject result) {
		super.onSuccess(result);
		try {
			JSONObject data = (JSONObject) result.get(this.returnParmName);
			Object productImages = data.get("productImages");
			Long productPrice = data.getLong("productPrice");
			amountTxt.setText(Convert.LongToPrice(productPrice));
			if (productImages != null) {
				ArrayList<HashMap<String, Object>> inList = Convert.jsonToList((JSONArray) productImages);
				// Each entry whose isDefault equals "YES" is applied. If several match, the last
				// sets the URL text, and every match triggers an image load.
				for (HashMap<String, Object> map : inList) {
					if ("YES".equals(map.get("isDefault"))) {
						productImageUrlTxt.setText(String.valueOf(map.get("url")));
						ImageLoader.getInstance().load((Activity) ctx, String.valueOf(map.get("url")), productImage);
					}
				}
			}
		} catch (Exception e1) {
		}
	}

}
