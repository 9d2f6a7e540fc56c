/*
 * Loads an expandable list. The reply object named resultJsonNameParent fills the header views
 * registered in assignViews, and its array named resultJsonNameChild replaces the caller's list,
 * after which the adapter is refreshed and every group expanded. Callers must fill the public maps
 * and listPrice before the task runs, because onSuccess reads them. An empty result swaps
 * dataLayout for emptyLayout; a failure hides dataLayout and shows emptyLayout only for errorCode
 * 5100.
 */
package com.vallarix.assa.task;

import android.app.Activity;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallarix.assa.utils.Convert;
import com.vallarix.assa.utils.cache.ImageLoader;
import com.vallarix.assa.utils.json.JSONArray;
import com.vallarix.assa.utils.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class QueryExpandListTask extends BaseTask {
	/**
	 * Shared with the adapter; it is cleared and refilled in place so the adapter sees the new
	 * rows.
	 */
	private ArrayList<HashMap<String, Object>> list;
	private String resultJsonNameParent;
	private String resultJsonNameChild;
	private BaseExpandableListAdapter exAdapter;
	private ExpandableListView exListView;
	private View dataLayout;
	private View emptyLayout;
	/**
	 * Keys from assignViews whose numeric values are shown through Convert.LongToPrice instead of
	 * as plain ints.
	 */
	public ArrayList<String> listPrice=new ArrayList<String>();
	/**
	 * Maps each view to a visibility constant, applied only after a non-empty load.
	 */
	public HashMap<View,Integer> isShowViews;
	public HashMap<View,Boolean> isClickableViews;
	/**
	 * Each key is either a field of the parent object or "parent|child"; each value is the
	 * ImageView or TextView that receives it.
	 */
	public HashMap<String,View> assignViews;

	public QueryExpandListTask(Activity ctx,String methodName,View loadingLayout,String resultJsonNameParent,String resultJsonNameChild,
			BaseExpandableListAdapter exAdapter,ArrayList<HashMap<String,Object>> list,ExpandableListView exListView,View dataLayout,View emptyLayout){
		super(ctx,methodName,loadingLayout);
		this.resultJsonNameParent=resultJsonNameParent;
		this.resultJsonNameChild=resultJsonNameChild;
		this.exAdapter=exAdapter;
		this.list=list;
		this.exListView=exListView;
		this.dataLayout=dataLayout;
		this.emptyLayout=emptyLayout;
		this.isShowViews=new HashMap<View, Integer>();
		this.isClickableViews=new HashMap<View, Boolean>();
		this.assignViews=new HashMap<String,View>();
	}

	@Override
	protected void onSuccess(JSONObject result) {
		JSONObject parent=(JSONObject)result.get(this.resultJsonNameParent);
		// Header views are filled before the list is checked, so they update even when the child
		// array is empty.
		this.assignView(parent);
		ArrayList<HashMap<String, Object>> inList=Convert.jsonToList((JSONArray)parent.get(this.resultJsonNameChild));
		if(inList!=null && inList.size()>0){
			if(list!=null)
			{
				// Clearing and adding keeps the list instance the adapter holds instead of
				// replacing it.
				list.clear();
                list.addAll(inList);
				exAdapter.notifyDataSetChanged();

				// expand every group once data is shown
				int groupCount=exAdapter.getGroupCount();
				// The group count is read after notifyDataSetChanged, so it reflects the new rows.
				if(groupCount!=0){
					if(dataLayout!=null){
						dataLayout.setVisibility(View.VISIBLE);
					}
					if(emptyLayout!=null){
						emptyLayout.setVisibility(View.GONE);
					}
					for(int i=0; i<groupCount; i++){
						exListView.expandGroup(i);
					}
				}
				// Visibility and clickable overrides are applied only on the non-empty path.
				setShowViews();
				setClickableViews();
			}
			else{
				this.toast("系统出错");
			}
		}
		else{
			if(emptyLayout!=null){
				emptyLayout.setVisibility(View.VISIBLE);
			}
			if(dataLayout!=null){
				dataLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * dataLayout is always hidden on failure, while emptyLayout is shown only for errorCode 5100
	 * and otherwise left as it was.
	 */
	protected void onFail(){
		if("5100".equals(errorCode)){
			if(emptyLayout!=null){
				emptyLayout.setVisibility(View.VISIBLE);
			}
		}

		if(dataLayout!=null){
			dataLayout.setVisibility(View.GONE);
		}
	}
	
	private void assignView(JSONObject obj ){
		for(String fieldName:assignViews.keySet()){
			try{
				// Only the first "|" splits the key. "shop|name" reads name inside shop, and
				// "a|b|c" reads "b|c" inside a.
				int idx=fieldName.indexOf("|");
				String fieldValue="";
				if(idx<0){
					try{
						fieldValue=obj.getString(fieldName);
					}catch(Exception e){
						// When getString throws, the field is read again as a long price if it is
						// listed in listPrice, otherwise as an int.
						if(this.listPrice!=null && listPrice.contains(fieldName)){
							fieldValue= Convert.LongToPrice(obj.getLong(fieldName));
						}
						else{
							fieldValue= Convert.ToString(obj.getInt(fieldName));
						}
					}
				}
				else{
					String parentFieldName=fieldName.substring(0,idx);
					String childFieldName=fieldName.substring(idx+1);
					try{
				    	fieldValue= String.valueOf(obj.getJSONObject(parentFieldName).get(childFieldName));
				    }catch(Exception e){
				    	fieldValue= String.valueOf(obj.getJSONObject(parentFieldName).get(childFieldName));
				    }
				}
			    // The value goes through IsoToUtf8 and is loaded as an image for an ImageView or
			    // set as text for a TextView. Any other view type is ignored.
			    if(this.assignViews.get(fieldName) instanceof ImageView){
			    	ImageLoader.getInstance().load((Activity)ctx, Convert.IsoToUtf8(fieldValue), (ImageView)this.assignViews.get(fieldName));
			    }
			    else if(this.assignViews.get(fieldName) instanceof TextView){
			    	((TextView)this.assignViews.get(fieldName)).setText(Convert.IsoToUtf8(fieldValue));
			    }
			}
			catch(Exception e){
				// A failing field is only logged, so the remaining keys are still filled.
				e.printStackTrace();
			}
		}
	}
	
	private void setShowViews(){
		for(View v:isShowViews.keySet()){
			v.setVisibility(isShowViews.get(v));
		}
	}
	
	private void setClickableViews(){
		for(View v:isClickableViews.keySet()){
			v.setClickable(isClickableViews.get(v));
		}
	}
}
