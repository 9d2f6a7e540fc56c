/*
 * Loads a flat list: the array named resultJsonName replaces the caller's list contents and the
 * adapter is notified. listView and dataLayout are hidden at construction and shown only when rows
 * arrive. When imgs and imgName are set, each row's imgName value is swapped for the imgs entry it
 * keys, or for a rotating entry when the row has none. noDataTips controls the empty-result toast:
 * null shows a default message and an empty string shows nothing.
 */
package com.vallarix.assa.task;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;

import com.vallarix.assa.utils.Convert;
import com.vallarix.assa.utils.json.JSONArray;
import com.vallarix.assa.utils.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class QueryListTask extends BaseTask {
	public String noDataTips;
	private BaseAdapter adapter;
	private ArrayList<HashMap<String, Object>> list;
	private String resultJsonName;
	private View listView;
	private View dataLayout;
	/**
	 * Keys are strings matched either against row values or against rotation indices "0", "1" and
	 * so on.
	 */
	public LinkedHashMap<String,Object> imgs;
	public String imgName;
	/**
	 * Persists across onSuccess calls, so the image rotation continues on the next load instead of
	 * restarting at zero.
	 */
	private int listIndex=0;
	
	public QueryListTask(Activity ctx,String methodName,View loadingLayout,String resultJsonName,BaseAdapter adapter,
			ArrayList<HashMap<String,Object>> list,View listView,View dataLayout){
		super(ctx,methodName,loadingLayout);
		this.resultJsonName=resultJsonName;
		this.adapter=adapter;
		this.list=list;
		this.listView=listView;
		this.dataLayout=dataLayout;
		if(this.dataLayout!=null){
			this.dataLayout.setVisibility(View.GONE);
		}
		if(this.listView!=null){
			this.listView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onSuccess(JSONObject result) {
		super.onSuccess(result);
		JSONArray arry= result.getJSONArray(this.resultJsonName);
        if(arry!=null){
        	ArrayList<HashMap<String, Object>> inList=Convert.jsonToList(arry);
	        if(inList==null){
	        	this.toast("网络错误，请稍后再试");
	        }
	        else if(inList.size()>0){
	        	if(listView!=null){
	        		this.listView.setVisibility(View.VISIBLE);
	        	}
	        	if(dataLayout!=null){
	        		this.dataLayout.setVisibility(View.VISIBLE);
	        	}
	        	if(imgs!=null && imgName!=null){
		        	int size=imgs.size();
		      	    ArrayList<HashMap<String, Object>> mappedList =new ArrayList<HashMap<String, Object>>();
		      	    for(HashMap<String, Object> lhm:inList){
		      	    	// With 3 imgs and listIndex 4, a row without an imgName value gets key
		      	    	// "1". listIndex advances for every row, including rows that had their own
		      	    	// value, and a key missing from imgs stores null.
		      	    	String idx=lhm.get(imgName)!=null?String.valueOf(lhm.get(imgName)):String.valueOf(listIndex%size);	
		      	    	lhm.put(imgName, imgs.get(idx));
		      	    	mappedList.add(lhm);
		      	    	listIndex=listIndex+1;
		      	    }
		      	    inList=mappedList;
	        	}
	        	if(list==null){
	        		list=new ArrayList<HashMap<String, Object>>();
	        	}
	        	else{
	        		// Existing rows are dropped rather than appended to, so each load replaces the
	        		// whole list.
	        		list.clear();
	        	}
	        	list.addAll(inList);
	        	if(adapter!=null){
	        		adapter.notifyDataSetChanged();
	        	}
	        }
	        else{
	        	if(noDataTips==null){
	        		this.toast("没有找到符合的数据");
	        	}
	        	else{
	        		if(!"".equals(noDataTips)){
	        			this.toast(noDataTips);
	        		}
	        	}
	        }
        }
        else{
        	this.toast("网络错误，请稍后再试");
        }
	}
}
