/*
 * Spinner adapter over a list of maps, showing each entry's name value with its code value in a
 * hidden second view. The constructor inserts a placeholder entry at index 0, with code "0" and
 * name "请选择". It inserts it into the caller's own list, so the caller's indexes shift by one.
 * getView builds a fresh row for each call, without reusing convertView.
 */
package com.vallarix.assa.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallarix.assa.R;
import com.vallarix.assa.utils.Convert;

import java.util.ArrayList;
import java.util.HashMap;

	public class SpinnerAdapter  extends BaseAdapter{
		private Context context; //运行上下文
		private ArrayList<HashMap<String, Object>> myList; //信息集合
		private String strCode; //id名称
		private String strName; //内容名称
		
		private Resources r;
		private int m1;
		private int m2;
		
		//构造函数
		public SpinnerAdapter(Context context, ArrayList<HashMap<String, Object>> myList,
				String code, String name){
			this.context=context;
			this.myList=myList;
			HashMap<String, Object> hmNoData = new HashMap<String, Object>();
			hmNoData.put(code, "0");
			hmNoData.put(name, "请选择");
			// This changes the list passed in, and constructing another adapter on the same list
			// adds a second placeholder.
			this.myList.add(0,hmNoData);
			this.strCode=code;
			this.strName=name;
			
			r = context.getResources(); 
			// Pixel sizes of the dp10 and dp15 dimensions, used for the name view's horizontal and
			// vertical margins.
			m1 = r.getDimensionPixelSize(R.dimen.dp10); 
			m2 = r.getDimensionPixelSize(R.dimen.dp15);
		}
	
		//获得组件数量		
		@Override
		public int getCount() {
			return myList.size();
		}

		//获得组件		
		@Override
		public Object getItem(int position) {			
			return myList.get(position);
		}

		//获得组件ID
		@Override
		public long getItemId(int position) {			
			// The id equals the position, so id 0 is always the placeholder.
			return position;
		}

		//获得组件视图
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			HashMap<String, Object> myListItem=myList.get(position);	
			// A new row is built on every call, ignoring convertView.
			return new MyAdapterView(this.context,myListItem);
		}
		
		//单元视图
		class MyAdapterView extends LinearLayout{
			public MyAdapterView(Context context,HashMap<String, Object> myListItem) {
				super(context);			
				this.setOrientation(HORIZONTAL);
				
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(m1, m2, m1, m2);
					
				TextView name = new TextView(context);
				// Both values go through Convert.IsoToUtf8, so the placeholder's "0" and name are
				// shown through it too.
				name.setText(Convert.IsoToUtf8(myListItem.get(strName)));		
				name.setTextColor(Color.rgb(47, 47, 47));
				name.setTextSize(16);
				this.addView(name,lp);

				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp1.setMargins(5, 5, 5,5);
				TextView  pcode = new TextView(context);
				pcode.setText(Convert.IsoToUtf8(myListItem.get(strCode)));
				this.addView(pcode,lp1);
				// GONE takes no space, so only the name is visible, while the code text stays on
				// the row.
				pcode.setVisibility(View.GONE);
			}
		}
	}
