/*
 * SimpleAdapter for main_item grid cells that shows or hides a "new" badge from each item's hasNew
 * value, then lets SimpleAdapter bind the mapped fields into the same cell.
 */
package com.vallarix.assa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.vallarix.assa.R;

import java.util.ArrayList;
import java.util.HashMap;

public class GridViewIconAdapter extends SimpleAdapter{
	private ArrayList<HashMap<String, Object>>list;
	private LayoutInflater mInflater;
	
	public GridViewIconAdapter(Context context,
			ArrayList<HashMap<String, Object>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource,from,to);

		this.list = data;
		mInflater = LayoutInflater.from(context);		
	}	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		final HashMap<String, Object>obj = list.get(position);

		if (null != obj) {
			if(null == convertView){													
				convertView = mInflater.inflate(R.layout.main_item, null); 						
			}
			
			// hasNew must be present and Boolean: a missing key fails when null is unboxed, and
			// any other type fails the cast.
			if((Boolean) obj.get("hasNew")){
				convertView.findViewById(R.id.main_item_new).setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(R.id.main_item_new).setVisibility(View.GONE);
			}
		}

		return super.getView(position, convertView, parent);
	}	
}
