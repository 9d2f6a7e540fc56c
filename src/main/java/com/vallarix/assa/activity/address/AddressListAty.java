/*
 * Lists the user's delivery addresses through SimpleListViewAty's query of "getDeliveryAddresses",
 * reading the "addresses" array. The bundle's isFromMy flag picks one of two modes. From the
 * account side, rows are edited, deleted or made default, and the list reloads after a saved edit.
 * In pick mode, tapping a row or saving from AddressAddAty returns that address with RESULT_OK and
 * closes the screen. Adding and editing both open AddressAddAty under request code 1000, and
 * leaving by back finishes with result code 9999.
 */
package com.vallarix.assa.activity.address;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallarix.assa.R;
import com.vallarix.assa.base.SimpleListViewAty;
import com.vallarix.assa.task.AddressSetDefaultTask;
import com.vallarix.assa.task.DeleteTask;
import com.vallarix.assa.utils.Convert;
import com.vallarix.assa.utils.DialogUtil;
import com.vallarix.assa.utils.json.JSONObject;

import java.util.HashMap;

public class AddressListAty extends SimpleListViewAty {
	private AddressSetDefaultTask setDefaultTask;
	private boolean isFromMy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The query settings are in place before super.onCreate runs, and steps that use the
		// adapter or the bundle wait until after it.
		init();
		super.onCreate(savedInstanceState);
		afterSuperOnCreate();
	}

	private void init() {
		setContentView(R.layout.address_list);
		listView = (ListView) findViewById(R.id.pay_adr_list);
		methodName = "getDeliveryAddresses";
		resultJsonName = "addresses";
		noDataTips = "还没有收货地址，赶紧添加一个吧";
	}

	private void afterSuperOnCreate() {
		setPageTitle(R.string.pay_rec_adr);
		setMoreBtn(0, "新增");
		initAnnounce("announce_address");
		// With this false, this class triggers loading itself: once below, after a saved edit from
		// the account side, and after each successful delete.
		isLoadDataOnResume = false;
		adapter = new MyAdapter(this);
		listView.setAdapter(adapter);
		isFromMy = bundle.getBoolean("isFromMy");
		loadData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The same result leads to two actions: reloading in account mode, or forwarding the
		// address and closing in pick mode; the forwarded intent has no post extra.
		if (isFromMy) {
			if (requestCode == 1000 && resultCode == RESULT_OK) {
				loadData();
			}
		} else {
			if (requestCode == 1000 && resultCode == RESULT_OK) {
				Intent intent = new Intent();
				intent.putExtra("fullName", data.getStringExtra("fullName"));
				intent.putExtra("phone", data.getStringExtra("phone"));
				intent.putExtra("district", data.getStringExtra("district"));
				intent.putExtra("adr", data.getStringExtra("adr"));
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	@Override
	public void back(View v) {
		Intent intent = new Intent();
		// Both the back button and the back key finish with 9999 rather than RESULT_OK, so a
		// caller can tell that no address was returned.
		setResult(9999, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent intent = new Intent();
			setResult(9999, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void more(View v) {
		Intent intent = new Intent();
		intent.setClass(this, AddressAddAty.class);
		startActivityForResult(intent, 1000);
	}

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// list belongs to the base class and is read on every call, so the count follows each
			// reload.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The row's map is captured for the edit, delete and default listeners, and each
			// displayed value first passes through Convert.IsoToUtf8.
			final HashMap<String, Object> currentChild = list.get(position);
			// A row view is inflated only when none is recycled, with its children cached in a
			// ViewHolder tag; listeners are reattached on every bind so they use this position's
			// data.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.address_item, null);
				holder = new ViewHolder();
				holder.delImg = convertView.findViewById(R.id.pay_adr_item_del_txt);
				holder.editImg = convertView.findViewById(R.id.pay_adr_item_edit_txt);
				holder.nameTxt = (TextView) convertView.findViewById(R.id.pay_adr_item_fullName);
				holder.phoneTxt = (TextView) convertView.findViewById(R.id.pay_adr_item_phone);
				holder.districtTxt = (TextView) convertView.findViewById(R.id.pay_adr_item_district);
				holder.addressTxt = (TextView) convertView.findViewById(R.id.pay_adr_item_address);
				holder.setDefault = (CheckBox) convertView.findViewById(R.id.adr_item_set_default);
				holder.layout = (RelativeLayout) convertView.findViewById(R.id.pay_adr_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.nameTxt.setText(Convert.IsoToUtf8(currentChild.get("receiver")));
			holder.phoneTxt.setText(Convert.IsoToUtf8(currentChild.get("mobile")));
			holder.districtTxt.setText(Convert.IsoToUtf8(currentChild.get("district")));
			holder.addressTxt.setText(Convert.IsoToUtf8(currentChild.get("address")));
			// Only the exact string "YES" marks the default address; that row's box is checked and
			// set unclickable, while every other row offers the set-default action.
			if ("YES".equals(currentChild.get("isDefault"))) {
				holder.setDefault.setChecked(true);
				holder.setDefault.setText("默认地址");
				holder.setDefault.setClickable(false);
			} else {
				holder.setDefault.setChecked(false);
				holder.setDefault.setText("设为默认地址");
				holder.setDefault.setClickable(true);
			}
			holder.layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A row tap acts only in pick mode.
					if (!isFromMy) {// 选择地址并返回
						Intent intent = new Intent();
						// Reads list.get(position) when tapped, whereas the edit button uses the
						// map captured when the row was bound; unlike onActivityResult, this path
						// also returns post.
						intent.putExtra("fullName", Convert.IsoToUtf8(((HashMap) list.get(position)).get("receiver")));
						intent.putExtra("phone", Convert.IsoToUtf8(((HashMap) list.get(position)).get("mobile")));
						intent.putExtra("district", Convert.IsoToUtf8(((HashMap) list.get(position)).get("district")));
						intent.putExtra("adr", Convert.IsoToUtf8(((HashMap) list.get(position)).get("address")));
						intent.putExtra("post", Convert.IsoToUtf8(((HashMap) list.get(position)).get("postcode")));
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			});
			final ViewHolder holderRef = holder;
			holder.setDefault.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// setOnClickListener makes the box clickable again, so the default row can
					// still be tapped; the tap toggled the box, and this checks it back.
					if ("YES".equals(currentChild.get("isDefault")))
						holderRef.setDefault.setChecked(true);
					else {
						// Only one set-default request runs at a time, so a tap while one is
						// RUNNING is ignored; the task receives list and adapter to update the
						// rows itself.
						if (setDefaultTask == null || setDefaultTask.getStatus() != AsyncTask.Status.RUNNING) {
							setDefaultTask = new AddressSetDefaultTask(AddressListAty.this, "setDefaultDeliveryAddress", loadingLayout, list, adapter);
							setDefaultTask.queryMap.put("addressID", currentChild.get("addressID"));
							setDefaultTask.execute();
						}
					}
				}
			});
			holder.delImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					DialogUtil.ShowConfirm(AddressListAty.this, "真的要删除吗？", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The list reloads through a new query: the finished queryListTask cannot run again.
							DeleteTask delTask = new DeleteTask(AddressListAty.this, "removeDeliveryAddress", loadingLayout, holderRef.delImg, null) {
								@Override
								protected void onSuccess(JSONObject result) {
									super.onSuccess(result);
									// The reload happens only on a successful delete, after the
									// base onSuccess has run.
									loadData();
								}
							};
							delTask.queryMap.put("addressID", Convert.ToString(currentChild.get("addressID")));
							delTask.execute();
						}
					});
				}
			});
			holder.editImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {// 编辑地址，进入详情
					Intent intent = new Intent();
					// These extras use the keys AddressAddAty reads in edit mode, including
					// "address" for the street line; its non-null addressID is what switches that
					// screen to update.
					intent.putExtra("addressID", Convert.IsoToUtf8(currentChild.get("addressID")));
					intent.putExtra("fullName", Convert.IsoToUtf8(currentChild.get("receiver")));
					intent.putExtra("phone", Convert.IsoToUtf8(currentChild.get("mobile")));
					intent.putExtra("post", Convert.IsoToUtf8(currentChild.get("postcode")));
					intent.putExtra("district", Convert.IsoToUtf8(currentChild.get("district")));
					intent.putExtra("address", Convert.IsoToUtf8(currentChild.get("address")));
					intent.setClass(AddressListAty.this, AddressAddAty.class);
					startActivityForResult(intent, 1000);
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds one row's child views, stored as the row view's tag so recycled rows skip the
	 * findViewById lookups.
	 */
	private final class ViewHolder {
		TextView nameTxt, phoneTxt, districtTxt, addressTxt;
		View editImg, delImg;
		CheckBox setDefault;
		RelativeLayout layout;
	}
}
