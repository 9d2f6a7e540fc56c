/*
 * Binds one JSON object from a server response onto views keyed by field name, then applies preset
 * visibilities to another set of views. On success it uses either the whole result or the
 * sub-object under returnParmName, reveals the data layout, and fills each mapped view. On failure
 * it inverts the preset visibilities, showing views meant to be hidden and hiding those meant to
 * be visible.
 */
package com.vallarix.assa.task;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallarix.assa.utils.Convert;
import com.vallarix.assa.utils.cache.ImageLoader;
import com.vallarix.assa.utils.json.JSONObject;
import com.vallarix.assa.widget.NavButton;

import java.util.ArrayList;
import java.util.HashMap;

public class QuerySingleTask extends BaseTask {

	private String returnParmName;
	private HashMap<String, View> assignViews;
	private HashMap<View, Integer> isShowViews;
	/**
	 * Names in this list are formatted as prices when the string read fails; it starts empty and
	 * callers add to it.
	 */
	public ArrayList<String> listPrice = new ArrayList<String>();
	private View dataLayout;

	public QuerySingleTask(Activity ctx, String methodName, String returnParmName, View loadingLayout, HashMap<String, View> assignViews, HashMap<View, Integer> isShowViews, View dataLayout) {
		super(ctx, methodName, loadingLayout);
		this.assignViews = assignViews;
		this.isShowViews = isShowViews;
		this.returnParmName = returnParmName;
		this.dataLayout = dataLayout;
		if (dataLayout != null)
			dataLayout.setVisibility(View.GONE);

	}

	@Override
	protected void onSuccess(JSONObject result) {
		JSONObject data = null;
		// A null returnParmName means the fields sit at the top level of the result.
		if (this.returnParmName == null){
			data = result;
		} else {
			try {
				data = (JSONObject) result.get(this.returnParmName);
			}catch(Exception e){
				toast("网络错误，请稍后再试");
			}
		}

		if (data != null) {
			if (dataLayout != null)
				dataLayout.setVisibility(View.VISIBLE);
			for (String fieldName : assignViews.keySet()) {
				try {
					// "parent|child" names a field inside a nested object
					int idx = fieldName.indexOf("|");
					String fieldValue;
					if (idx < 0) {

						// A plain name is read as a string first. If that throws, it is read as a
						// long and price-formatted when listed in listPrice, otherwise read as an
						// int.
						try {
							fieldValue = data.getString(fieldName);
						} catch (Exception e) {
							if (listPrice != null && listPrice.contains(fieldName))
								fieldValue = Convert.LongToPrice(data.getLong(fieldName));
							else
								fieldValue = Convert.ToString(data.getInt(fieldName));
						}
					} else {
						String parentFieldName = fieldName.substring(0, idx);
						String childFieldName = fieldName.substring(idx + 1);
						// The parent object is looked up in the top-level result first, then in
						// the selected data object.
						try {
							fieldValue = String.valueOf(result.getJSONObject(parentFieldName).get(childFieldName));
						} catch (Exception ex) {
							fieldValue = String.valueOf(data.getJSONObject(parentFieldName).get(childFieldName));
						}

					}
					// Image views treat the value as a URL to load, while text views and
					// NavButtons show it as text.
					if (assignViews.get(fieldName) instanceof ImageView) {
						ImageLoader.getInstance().load((Activity) ctx, Convert.IsoToUtf8(fieldValue), (ImageView) assignViews.get(fieldName));
					} else if (assignViews.get(fieldName) instanceof TextView) {
						((TextView) assignViews.get(fieldName)).setText(Convert.IsoToUtf8(fieldValue));
					} else if (assignViews.get(fieldName) instanceof NavButton) {
						((NavButton) assignViews.get(fieldName)).setInfoText(Convert.IsoToUtf8(fieldValue));

					}
				} catch (Exception e) {
					// A failure on one field is printed and the loop continues, so one bad key
					// does not block the other views.
					e.printStackTrace();
				}
			}
		} 
		
		try {
			// Runs even when data is null, so the preset visibilities still apply after the
			// network-error toast.
			if (isShowViews != null){
				for (View v : isShowViews.keySet()) {
					v.setVisibility(isShowViews.get(v));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	protected void onFail() {

		try {
			// Each view preset to VISIBLE is hidden and every other view is shown, the reverse of
			// what onSuccess applies.
			for (View v : isShowViews.keySet()) {
				if (isShowViews.get(v) == View.VISIBLE) {
					v.setVisibility(View.GONE);
				} else {
					v.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
