package com.vallarix.assa.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.vallarix.assa.R;
import com.vallarix.assa.utils.Convert;
import com.vallarix.assa.utils.cache.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Groups are merchants; children come from each group's items entry, which must be an ArrayList of
 * Gson LinkedTreeMap.
 */
public class OrderExListAdapter extends BaseExListAdapter {
	private Class<?> detailClass;
	private Context ctx;
	public OrderExListAdapter(Context ctx,
			ArrayList<HashMap<String, Object>> list,
			Class<?> detailClass) {
		super(ctx, list);
		this.ctx = ctx;
		this.detailClass = detailClass;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// 定义ViewHolder对象
		GroupViewHolder groupHolder = null;
		if (convertView == null) {
			// 获得item布局文件
			convertView = mInflater.inflate(R.layout.order_detail_group, null);
			// 获得控件对应的布局
			groupHolder = new GroupViewHolder();
			groupHolder.merchantName = (TextView) convertView.findViewById(R.id.order_dt_group_merchantName);

			// 为view设置标签
			convertView.setTag(groupHolder);
		} else {
			// 取出holder
			groupHolder = (GroupViewHolder) convertView.getTag();
		}

		// 设置头部标题
		try{
			// Any failure here is only logged, leaving whatever text a recycled header already
			// held. The name is converted for display only; the group map keeps it as received.
			groupHolder.merchantName.setText(Convert.IsoToUtf8(list.get(groupPosition).get("merchantName")));
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return convertView;

	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		// 定义ViewHolder对象
		ViewHolder holder = null;

		ArrayList<LinkedTreeMap<String, Object>> childList = ( ArrayList<LinkedTreeMap<String, Object>>)list.get(groupPosition).get("items");
		final LinkedTreeMap<String, Object> childLm = childList.get(childPosition);
		// A missing or unreadable productPrice is handled by ObjectToInt before any view is
		// touched.
		int price = Convert.ObjectToInt(childLm.get("productPrice"));

		if (convertView == null) {
			// 获得item布局文件
			convertView = mInflater.inflate(R.layout.order_detail_child, null);

			// 获得控件对应的布局
			holder = new ViewHolder();

			holder.iconImg = (ImageView) convertView.findViewById(R.id.order_dt_child_icon);
			holder.nameTxt = (TextView) convertView.findViewById(R.id.order_dt_child_name);
			holder.priceTxt = (TextView) convertView.findViewById(R.id.order_dt_child_price);
			holder.countTxt = (TextView) convertView.findViewById(R.id.order_dt_child_count);
			holder.subtotalTxt = (TextView) convertView.findViewById(R.id.order_dt_child_subtotal);
			holder.msg = (EditText)convertView.findViewById(R.id.order_dt_child_msg);
			holder.layout = (LinearLayout)convertView.findViewById(R.id.order_dt_child_layout);
			holder.way = (TextView)convertView.findViewById(R.id.order_dt_child_way);
			final ViewHolder watched = holder;

			holder.msg.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
				}

				@Override
				public void afterTextChanged(Editable s) {
					// The message goes into the group the row shows now, as rows are reused.
					list.get(watched.groupPosition).put("message", String.valueOf(s));
				}
			});

			// 为view设置标签
			convertView.setTag(holder);
		} else {
			// 取出holder
			holder = (ViewHolder) convertView.getTag();
		}
		holder.groupPosition = groupPosition;

		//设置配送方式等
		if(childPosition==(this.getChildrenCount(groupPosition)-1)){
			// Only the last child of a group shows the shipping and message section, set on every
			// bind, as rows are reused for other positions.
			holder.layout.setVisibility(View.VISIBLE);
			// The group map gets its shipping defaults here; method copies whatever text the
			// way view holds.
			list.get(groupPosition).put("method",holder.way.getText());
			list.get(groupPosition).put("shipping", "test shipping");
			list.get(groupPosition).put("fee", "0");
		} else {
			holder.layout.setVisibility(View.GONE);
		}
		//设置图标
		try{
			// ctx must be an Activity; a failed cast is caught and only leaves the icon unset.
			ImageLoader.getInstance().load((Activity)ctx, String.valueOf(childLm.get("productImage")), holder.iconImg);

		}catch(Exception ex){
			ex.printStackTrace();
		}
		//点击事件
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The listener is reset on every bind so a recycled row opens the product it now
				// shows; 1001 is the request code for the result.
				startAtyForResult(detailClass, String.valueOf(childLm.get("productID")), 1001);
			}
		});
		
	
		// 设置名称
		holder.nameTxt.setText(Convert.IsoToUtf8(childLm.get("productName")));
		
		// 设置单价
		holder.priceTxt.setText(Convert.intToPrice(price));

		holder.countTxt.setText(Convert.ToString(Convert.ObjectToInt(childLm.get("quantity"))));

		// The field shows the group's message. Once the group holds a message that the field does
		// not show (not one being typed), it is shown and the field is locked.
		Object stored = list.get(groupPosition).get("message");
		String msg = Convert.IsoToUtf8(stored);
		if (!(stored == null ? "" : String.valueOf(stored)).equals(holder.msg.getText().toString())) {
			holder.msg.setText(msg);
			holder.msg.setEnabled(msg.length() == 0);
		}		
		// 设置小计
		holder.subtotalTxt.setText("￥"+Convert.intToPrice(Convert.ObjectToInt(childLm.get("subtotal"))));

		return convertView;
	}
	
	/**
	 *定义ViewHolder对象，对应每行Item布局文件
	 */
	private final class ViewHolder {
		//icon
		ImageView iconImg;
		//名称
		TextView nameTxt;
		//价格
		TextView priceTxt;
		//数量
		TextView countTxt;
		//小计
		TextView subtotalTxt;
		
		//配送布局
		LinearLayout layout;
		//配送方式
		TextView way;
		//留言
		EditText msg;
		//所显示的组
		int groupPosition;
	}

	private final class GroupViewHolder {
		//商家名
		TextView merchantName;


	}
}
