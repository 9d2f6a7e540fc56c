/*
 * Bill rows carry a jfny header that is shown on the first row and on each row whose jfny differs
 * from the previous row's; every other row shows a divider line instead.
 */
package com.vallarix.assa.adapter;

import android.content.Context;
import android.view.View;

import com.vallarix.assa.R;

import java.util.List;
import java.util.Map;

public class CsiBillsAdapter extends MyListAdapter {
	private int prePosition = -1;

	public CsiBillsAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	protected void bindView(int position, View view) {
		View v = view.findViewById(R.id.csicard_query_bills_jfny);
		View line = view.findViewById(R.id.csicard_query_bills_line);

		// Consecutive binds of the same position skip this check, so the header stays as the first
		// bind set it.
		if (prePosition != position) {
			if(null != v){
				// Recycled rows may still show a header, so each bind first resets to the divider.
				v.setVisibility(View.GONE);
				line.setVisibility(View.VISIBLE);
			}
			
			Map<String, ?> dataSet = mData.get(position);
			if (dataSet == null) {
				// Returns before super.bindView and before prePosition is updated, so the row is
				// left unbound.
				return;
			}
			if(position==0){
				if(null != v){
					v.setVisibility(View.VISIBLE);
					line.setVisibility(View.GONE);
				}
			}else{
				Map<String, ?> preDataSet = mData.get(position-1);
				// A null jfny never starts a header; only position 0 always gets one.
				if(dataSet.get("jfny")!=null && !dataSet.get("jfny").equals(preDataSet.get("jfny"))
						&& null != v){
					v.setVisibility(View.VISIBLE);
					line.setVisibility(View.GONE);
				}
			}
		}
		prePosition = position;

		super.bindView(position, view);
	}
}
