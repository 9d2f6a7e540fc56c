/*
 * Binds each from key to its view ID itself, applying Convert.IsoToUtf8 to text and turning a
 * two-key "a|b" entry into a distance. That distance comes from ComUtil's calculateDistance, using
 * the public location field and the two values parsed as doubles. If the parse or the calculation
 * throws, the view shows empty text instead. Values that are missing become empty strings.
 */
package com.vallarix.assa.adapter;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallarix.assa.utils.ComUtil;
import com.vallarix.assa.utils.Convert;

import java.util.List;
import java.util.Map;

public class KaBaoAdapter extends MyListAdapter {
	/**
	 * Read at bind time, so the caller sets it before rows are bound; later changes show only in
	 * rows bound afterwards.
	 */
	public Location location;
	
	public KaBaoAdapter(Context context,
		List<? extends Map<String, ?>> data, int resource, String[] from,
		int[] to) {
		super(context, data, resource, from, to);
	}
	
    @Override
    protected void bindView(int position, View view) {
        final Map<String, ?> dataSet = mData.get(position);
        if (dataSet == null) {
            return;
        }

        final String[] from = mFrom;
        final int[] to = mTo;
        final int count = to.length;
        for (int i = 0; i < count; i++) {
        	final View v = view.findViewById(to[i]);
        	boolean isDistance = false;
        	if (v != null) {
        		// "key1|key2" binds a distance computed from latitude/longitude fields
        		Object itemData = null;
        		Object extraData = null;
        		int idx = from[i].indexOf("|");
        		// Only a "|" after the first character splits the key: "lat|lng" gives idx 3 and
        		// looks up "lat" and "lng", while "|lng" is looked up whole.
        		if(idx > 0){
        			itemData = dataSet.get(from[i].substring(0, idx));
        			extraData = dataSet.get(from[i].substring(idx+1));
        			isDistance = true;
        		}else{
        			itemData = dataSet.get(from[i]);
        		}
        		String itemDataStr = "";
        		String extraDataStr = "";
        		if(itemData == null){
        			itemDataStr = "";
        		}else{
        			itemDataStr = itemData.toString();
        		}
        		if(extraData == null){
        			extraDataStr = "";
        		}else{
        			extraDataStr = extraData.toString();
        		}

        		if (v instanceof TextView) {
        			if(!isDistance){
        				setViewText((TextView) v, Convert.IsoToUtf8(itemDataStr));
        			}else{
        				// A missing key leaves an empty string, so Double.valueOf throws and the
        				// catch shows blank text.
        				try {
        					setViewText((TextView) v,ComUtil.getInstance().calculateDistance(location, Double.valueOf(itemDataStr), 
        							Double.valueOf(extraDataStr)));
        				}
        				catch (Exception e) {
        					setViewText((TextView) v, "");
        				}
        			}
        		} else if (v instanceof Checkable) {
        			if (itemData instanceof Boolean) {
        				((Checkable) v).setChecked((Boolean) itemData);
        			} else if (v instanceof TextView) {
        				if(!isDistance){
        					setViewText((TextView) v, itemDataStr);
        				}else{
        					setViewText((TextView) v,itemDataStr);
        				}
        			} else {
        				throw new IllegalStateException(v.getClass().getName() +
        					" should be bound to a Boolean, not a " +
        					(itemData == null ? "<unknown type>" : itemData.getClass()));
        			}
        		} else if (v instanceof ImageView) {
        			// An Integer is used as a drawable resource set as the background; any other
        			// value goes to setViewImage as a string.
        			if (itemData instanceof Integer) {

        				((ImageView) v).setBackgroundResource(((Integer) itemData).intValue());
        			} else {
        				setViewImage((ImageView) v, itemDataStr);
        			}
        		} else {
        			// Views that are not text, checkable or image views are rejected outright.
        			throw new IllegalStateException(v.getClass().getName() +
        				" is not a " +
        				" view that can be bounds by this SimpleAdapter");
        		}
        	}
        }
    }
}
