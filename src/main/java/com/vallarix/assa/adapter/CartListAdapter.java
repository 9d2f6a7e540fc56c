/*
 * Shows the shopping cart as merchant groups whose children are cart items, and keeps running
 * totals in the shared CartModel as rows change. Each child bind registers its delete icon, seek
 * bar and checkbox in the model's maps. It also wires listeners that update the item map, the
 * model's Count and Amount, their text views and CheckPosition. The seek bar encodes quantity in
 * steps of 5, selection adds or removes price times quantity, and deletion goes through
 * model.deleteCart after confirmation before the list is redrawn.
 */
package com.vallarix.assa.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.vallarix.assa.R;
import com.vallarix.assa.model.CartModel;
import com.vallarix.assa.utils.Convert;
import com.vallarix.assa.utils.DialogUtil;
import com.vallarix.assa.utils.cache.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 购物车的ListViewAdapter
 * 
 */
public class CartListAdapter extends BaseExListAdapter {

	/**
	 * Image loading casts this to Activity; a failure there is caught and leaves the icon
	 * unchanged.
	 */
	private Context ctx;
	private CartModel model;
	/**
	 * Screen opened with a product ID when an item's icon or name is tapped.
	 */
	private Class<?> detailClass;
	public CartListAdapter(Context ctx, ArrayList<HashMap<String, Object>> list,
			CartModel model,Class<?> detailClass) {
		super(ctx, list);
		this.ctx = ctx;
		this.model = model;
		this.detailClass=detailClass;
	}

	/**
	 * 组项的视图
	 */
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder groupHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cart_group, null);
			groupHolder = new GroupViewHolder();
			groupHolder.merchantName = (TextView) convertView
					.findViewById(R.id.cart_group_name);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupViewHolder) convertView.getTag();
		}
		try {
			// The merchant name is converted for display only, so the group map keeps it as received
			// and each bind converts it once.
			groupHolder.merchantName.setText(Convert.IsoToUtf8(list
					.get(groupPosition).get("merchantName")));
		} catch (Exception e) {
		}
		return convertView;
	}

	/**
	 * 子项的视图
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		@SuppressWarnings("unchecked")
		final 	ArrayList<LinkedTreeMap<String, Object>> childList = (ArrayList<LinkedTreeMap<String, Object>>) list
					.get(groupPosition).get(
							"items");
		final 	LinkedTreeMap<String, Object> childLm = childList.get(childPosition);
		ChildViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cart_item, null);
			holder = new ChildViewHolder();
			holder.iconImg = (ImageView) convertView
					.findViewById(R.id.cart_item_icon);
			holder.delImg = (ImageView) convertView
					.findViewById(R.id.cart_item_del);

			holder.nameTxt = (TextView) convertView
					.findViewById(R.id.cart_item_name);
			holder.priceTxt = (TextView) convertView
					.findViewById(R.id.cart_item_price);
			holder.countTxt = (TextView) convertView
					.findViewById(R.id.cart_item_count_txt);
			holder.countBar = (SeekBar) convertView
					.findViewById(R.id.cart_item_count_bar);
			holder.selectedCbox = (CheckBox) convertView
					.findViewById(R.id.cart_item_cbox);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		// Views are registered in the model under the key groupPosition + childPosition on every
		// bind, as rows are reused for other positions. The seek bar uses the same key plus "bar".
		model.DelImgs.put(groupPosition + "" + childPosition, holder.delImg);
		model.DelImgs.put(groupPosition + "" + childPosition + "bar",
				holder.countBar);
		model.CheckBoxs.put(groupPosition + "" + childPosition,
				holder.selectedCbox);
		
		try{
		ImageLoader.getInstance()
				.load((Activity) ctx,
						String.valueOf(childLm.get("productImage")),
						holder.iconImg);
		}catch(Exception e){
			
		}
		// The price is converted and written back as a long, so later reads of the map see a
		// number.
		final long price = Convert.ObjectToLong((childLm.get("productPrice")));
		childLm.put("productPrice", price);
		final ChildViewHolder holderRef = holder;
		// The holder keeps this item's quantity so the listeners below compare against the value
		// last shown.
		holder.quantity = Convert.ObjectToInt(childLm.get("quantity"));

		holder.nameTxt.setText(Convert.IsoToUtf8(childLm.get("productName")));
		holder.priceTxt.setText(Convert.LongToPrice(price));
		holder.countTxt.setText(Convert.ToString((Convert.ObjectToInt(childLm
				.get("quantity")))));
		// Five progress units per piece: quantity 3 sets progress 15.
		holder.countBar.setProgress(holder.quantity * 5);

		holder.iconImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 1001 lets the calling screen recognise the detail screen's result.
				startAtyForResult(detailClass, String.valueOf(childLm.get("productID")), 1001);
			}
		});
		holder.nameTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startAtyForResult(detailClass, String.valueOf(childLm.get("productID")), 1001);
			}
		});

		// A reused row's box shows this item's own selection, unseen by the listener of the item it
		// showed before.
		holder.selectedCbox.setOnCheckedChangeListener(null);
		// Only "YES" in the item map shows as checked; any other value shows unchecked.
		holder.selectedCbox.setChecked("YES".equals(childLm.get("isSelected")));
		holder.selectedCbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking adds quantity to Count, price × quantity to Amount and
						// "group,child" to CheckPosition, and unchecking reverses each step; e.g.
						// price 250, quantity 2 gives Count +2, Amount +500.
						if (isChecked) {
							
							childLm.put("isSelected", "YES");
							model.Count += (holderRef.quantity);
							model.Amount += price * (holderRef.quantity);
							model.CountTxt.setText(String.valueOf(model.Count));
							model.AmountTxt.setText(Convert
									.intToPrice(model.Amount));
							model.CheckPosition.add(groupPosition + ","
									+ childPosition);
						} else {
							// IsChangeAllCheckBox is cleared before the all-box is unchecked, so
							// any handler on that box already sees false.
							if (model.AllCheckBox.isChecked()) {
								model.IsChangeAllCheckBox = false;
								model.AllCheckBox.setChecked(false);
							}
							childLm.put("isSelected", "NO");
							model.Count -= (holderRef.quantity);
							model.Amount -= price * (holderRef.quantity);
							model.CountTxt.setText(String.valueOf(model.Count));
							model.AmountTxt.setText(Convert
									.intToPrice(model.Amount));
							model.CheckPosition.remove(groupPosition + ","
									+ childPosition);
						}
					}
				});
		holder.countBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Progress below 5 is clamped to 5, so the quantity never drops
						// below 1.
						if (progress < 5) {
							seekBar.setProgress(5);
						} else {
							
							// Quantity is progress / 5 with integer division; e.g. quantity 2
							// dragged to progress 17 gives 3, so cz = 1, and moves within the same
							// step leave everything as is.
							int cz=progress/ 5- (holderRef.quantity);
							if (cz!=0) {
								// Totals move only for selected items; the shown amount is
								// adjusted by the shown price text times cz, while Amount uses the
								// long price.
								if ("YES".equals(childLm.get("isSelected"))) {
									Double ce=Double.valueOf(holderRef.priceTxt
											.getText()
											.toString())
											* cz;
									model.AmountTxt.setText(Convert.DoubleAdd(
											model.AmountTxt.getText(),ce));
									model.Count += (progress / 5 - holderRef.quantity);
									model.Amount += price * cz;
									model.CountTxt.setText(String
											.valueOf(model.Count));
								}
								// The new quantity goes into both the holder and the item map so a
								// rebind shows it.
								holderRef.quantity = (progress / 5);
								holderRef.countTxt.setText(String
										.valueOf((progress / 5)));
								childLm.put("quantity", holderRef.quantity);
							}
							
						}
					}
				});

		holder.delImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				// The cart changes only in the dialog's confirm action, and the list is then
				// redrawn from the updated data.
				DialogUtil.ShowConfirm(ctx, "真的要退出吗？", new DialogInterface.OnClickListener() {
						@Override
					public void onClick(DialogInterface dialog, int which) {
							model.deleteCart(childList,
								groupPosition, childPosition, list);
							CartListAdapter.this.notifyDataSetChanged();
						}
					});
			}
		});
		return convertView;
	}

	/**
	 * One holder per inflated child row, stored as its tag.
	 */
	private final class ChildViewHolder {
		ImageView iconImg;
		TextView nameTxt;
		ImageView delImg;
		TextView priceTxt;
		TextView countTxt;
		SeekBar countBar;
		CheckBox selectedCbox;
		int quantity;

	}

	private final class GroupViewHolder {
		TextView merchantName;
	}

}
