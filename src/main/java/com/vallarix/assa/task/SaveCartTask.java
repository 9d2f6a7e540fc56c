/*
 * After the cart is saved, switches the cart out of edit mode. The save control is hidden and
 * disabled, and the edit control is shown and enabled. Every delete icon is hidden, every checkbox
 * is cleared, and the selected amount and count are reset to zero in both the model and their text
 * views.
 */
package com.vallarix.assa.task;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.vallarix.assa.model.CartModel;
import com.vallarix.assa.utils.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

public class SaveCartTask extends OperateTask {

	private CartModel model;

	public SaveCartTask(Activity ctx, String methodName, View loadingLayout, CartModel model) {
		super(ctx, methodName, loadingLayout, model.SaveTxt, null, null);
		this.model = model;
	}

	@Override
	protected void onSuccess(JSONObject result) {
		model.SaveTxt.setVisibility(View.INVISIBLE);
		model.SaveTxt.setClickable(false);
		model.EditTxt.setVisibility(View.VISIBLE);
		model.EditTxt.setClickable(true);
		if (model.DelImgs != null && model.DelImgs.size() > 0) {
			Iterator<Map.Entry<String, View>> entryKeyIterator = model.DelImgs.entrySet().iterator();
			while (entryKeyIterator.hasNext()) {
				Map.Entry<String, View> img = entryKeyIterator.next();
				img.getValue().setVisibility(View.GONE);
			}
		}
		if (model.CheckBoxs != null && model.CheckBoxs.size() > 0) {
			Iterator<Map.Entry<String, CheckBox>> cbs = model.CheckBoxs.entrySet().iterator();
			while (cbs.hasNext()) {
				Map.Entry<String, CheckBox> cb = cbs.next();
				cb.getValue().setChecked(false);
			}
		}
		// The totals reset because no item stays checked, which keeps the model and the display
		// consistent with the cleared checkboxes.
		model.Amount = 0;
		model.Count = 0;
		model.AmountTxt.setText("0.00");
		model.CountTxt.setText("0");
	}
}
