/*
 * Shows the member's cart as an expandable list of merchant groups, each holding its items under
 * "items". One CartModel holds the selected count and amount, the checked positions, the maps of
 * item checkboxes and delete images, and the shared views, and it is passed to the adapter and the
 * tasks. init builds the model and wires the views, and dataBind then loads the cart. Edit mode
 * shows the delete controls, and save sends the whole list and returns to normal mode. Checkout
 * sends the list to cart2Order, and leaving while Save is visible asks for confirmation first.
 */
package com.vallarix.assa.activity.cart;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.vallarix.assa.R;
import com.vallarix.assa.activity.order.OrderConfirmAty;
import com.vallarix.assa.activity.product.ProductDetailAty;
import com.vallarix.assa.activity.product.ProductListAty;
import com.vallarix.assa.adapter.CartListAdapter;
import com.vallarix.assa.base.BaseAty;
import com.vallarix.assa.model.CartModel;
import com.vallarix.assa.task.Cart2OrderTask;
import com.vallarix.assa.task.QueryExpandListTask;
import com.vallarix.assa.task.SaveCartTask;
import com.vallarix.assa.utils.DialogUtil;
import com.vallarix.assa.utils.ScreenUtil;
import com.vallarix.assa.utils.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CartListAty extends BaseAty {
	
	/**
	 * The adapter is created once in dataBind and reused on reloads, because the same list object
	 * is refilled each time.
	 */
	private CartListAdapter cartAdapter;
	/**
	 * This is the same list object that the adapter and the query task use. It is sent whole as
	 * "merchantCarts" by save and checkout.
	 */
	private ArrayList<HashMap<String,Object>> list;
	private Button jsBtn,batchDel;
	private ExpandableListView exListView;
	/**
	 * This TextView is never placed in the layout. It is registered with the cart query under
	 * "memberID" and later read as the member ID for save and checkout.
	 */
	private TextView memberIDTxt;
	private CartModel model;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.cart_list);
		super.onCreate(savedInstanceState);
		
		ScreenUtil.setChenJin(this,findViewById(R.id.cart_titlebar_layout));
		
	    // init must come first, because dataBind uses exListView and the model fields that init
	    // sets.
	    init();
	    dataBind();
	    

		initAnnounce("announce_cart");
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1001 is the request code doViewPdList uses, so a successful return from the product list
		// reloads the cart.
		if (requestCode == 1001 &&
			resultCode == RESULT_OK) {
			dataBind();
		}
	}
	@Override
	public void back(View v){
		// A visible Save means edit mode is on: doCartListEdit shows it and doCartListSave hides
		// it.
		if (model.SaveTxt.getVisibility() == View.VISIBLE) {
			exitBeforeSave();
		} else {
			finish();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyCodeKeyBack = false;
		if (keyCode == KeyEvent.KEYCODE_BACK &&
			event.getAction() == KeyEvent.ACTION_DOWN){
			isKeyCodeKeyBack = true;
			if (model.SaveTxt.getVisibility() == View.VISIBLE) {
				exitBeforeSave();
			} else {
				finish();
			}
		}
		// Returning true consumes the back key, so the default handling does not also close the
		// activity while the confirm dialog is open.
		if (isKeyCodeKeyBack)return true;
		return super.onKeyDown(keyCode, event);
	}
	private void exitBeforeSave () {
		// Only the confirm button finishes the activity. The other button leaves the cart in edit
		// mode.
		DialogUtil.ShowConfirm(this, "购物车修改没保存，是否退出", "退出", "取消", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialoginterface, int i) {
				finish();
			}
		}); 
	}
	public void payPdListJs(View v){
		// A count of zero means nothing is selected, so no order is built.
		if (model.Count > 0) {
			JSONObject jobj = new JSONObject();
			jobj.put("memberID", memberIDTxt.getText());
			jobj.put("merchantCarts", list);
			task = new Cart2OrderTask(this,"cart2Order",loadingLayout,jsBtn,OrderConfirmAty.class,model);
			task.queryMap.put("cart", jobj);
			task.execute();
		} else {
			toast("请选择需要购买的商品");
		}
	}
	public void cartBatchDel(View v) {
		// Each entry of CheckPosition is a "group,child" string.
		if (model.CheckPosition.size() > 0 ) {
			ArrayList<LinkedTreeMap<String, Object>> childList;
			int groupPosition = 0;
			int childPosition = 0;
			// Each checked position is stored as "group,child". They are deleted from the last one
			// back, so a deletion does not move the positions still to delete.
			ArrayList<String> positions = new ArrayList<String>(model.CheckPosition);
			// The sort is descending by group, then by child. For example, "0,1", "1,0" and "0,3"
			// become "1,0", "0,3", "0,1".
			Collections.sort(positions, new Comparator<String>() {
				@Override
				public int compare(String a, String b) {
					String[] x = a.split(","), y = b.split(",");
					int g = Integer.parseInt(y[0]) - Integer.parseInt(x[0]);
					return g != 0 ? g : Integer.parseInt(y[1]) - Integer.parseInt(x[1]);
				}
			});
			// The loop runs over a sorted copy, so sorting leaves model.CheckPosition in its own
			// order, and the loop stays valid if deleteCart changes it.
			for (String checkPos : positions) {
				groupPosition = Integer.parseInt(checkPos.substring(0, checkPos.indexOf(",")));
				childPosition = Integer.parseInt(checkPos.substring(checkPos.indexOf(",")+1));
				// The child list is fetched for each position, because every group keeps its own
				// "items" list.
				childList = (ArrayList<LinkedTreeMap<String, Object>>)list.get(groupPosition).get("items");
				model.deleteCart(childList, groupPosition, childPosition, list);
				// The list is refreshed after each deletion rather than once at the end.
				cartAdapter.notifyDataSetChanged();
			}
		} else {
			toast("请选择要删除的商品");
		}
	}
	public void doViewPdList(View v){
		startAtyForResult(ProductListAty.class,1001);
	}
	public void doCartListEdit(View v){
		// Every delete image registered in DelImgs is shown.
		Iterator<Map.Entry<String, View>> entryKeyIterator = model.DelImgs
				.entrySet().iterator();
		while (entryKeyIterator.hasNext()) {
			Map.Entry<String, View> img = entryKeyIterator.next();
			img.getValue().setVisibility(View.VISIBLE);
		}
		// Unchecking the all box also unchecks every item checkbox through its listener, unless
		// IsChangeAllCheckBox is false at that moment.
		model.AllCheckBox.setChecked(false);
		// 批量删除按钮可见
		batchDel.setVisibility(View.VISIBLE);
		// 结算按钮 隐藏
		jsBtn.setVisibility(View.GONE);

		// Save becomes visible and clickable while Edit is hidden and unclickable. This state is
		// what back and onKeyDown test for unsaved edits.
		model.SaveTxt.setVisibility(View.VISIBLE);
		model.SaveTxt.setClickable(true);
		model.EditTxt.setVisibility(View.INVISIBLE);
		model.EditTxt.setClickable(false);
	}
	public void doCartListSave(View v){
		HashMap<String,Object> cart = new HashMap<String,Object>();
		// The save request builds a HashMap with a String member ID, while checkout builds a
		// JSONObject with the raw text.
		cart.put("memberID", String.valueOf(memberIDTxt.getText()));
    	cart.put("merchantCarts", list);
		task = new SaveCartTask(this,"saveCart",loadingLayout,model);
		task.queryMap.put("cart", cart);
		task.execute();

		// The buttons switch back as soon as the task starts, not when the save result arrives.
		model.SaveTxt.setVisibility(View.INVISIBLE);
		model.SaveTxt.setClickable(false);
		model.EditTxt.setVisibility(View.VISIBLE);
		model.EditTxt.setClickable(true);

		// 删除按钮不可见
		batchDel.setVisibility(View.GONE);
		// 结算按钮
		jsBtn.setVisibility(View.VISIBLE);
	}	
	@Override
	protected void setPageTitle(int title) {
		TextView pageTitle = (TextView) findViewById(R.id.cart_list_title);
		pageTitle.setText(title);
	}
	private void init(){
		model = new CartModel();
		model.Count = 0;
		model.Amount = 0;
		model.CountTxt = (TextView)findViewById(R.id.cart_list_count);
		model.AmountTxt = (TextView)findViewById(R.id.cart_list_amount);
		model.CheckPosition = new ArrayList<String>();
		model.AllCheckBox = (CheckBox) findViewById(R.id.cart_list_cbox);
		// 是否更改所有的CheckBox
		model.IsChangeAllCheckBox = true;

		model.DelImgs = new HashMap();
		model.CheckBoxs = new HashMap();
		model.EmptyLayout = findViewById(R.id.cart_list_empty);
		model.DataLayout = findViewById(R.id.cart_list_layout);
		model.SaveTxt = findViewById(R.id.cart_list_save);
		model.EditTxt = findViewById(R.id.cart_list_edit);
		setPageTitle(R.string.cart);
		memberIDTxt = new TextView(this);
		jsBtn = (Button) findViewById(R.id.cart_list_js);
		batchDel = (Button) findViewById(R.id.cart_list_batch_del);
		
		model.AllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (model.CheckBoxs != null
								&& model.CheckBoxs.size() > 0) {
							// 选定CheckBox
							if (model.IsChangeAllCheckBox) {
								Iterator<Map.Entry<String, CheckBox>> cbs = model.CheckBoxs
										.entrySet().iterator();
								while (cbs.hasNext()) {
									Map.Entry<String, CheckBox> cb = cbs
											.next();
									cb.getValue().setChecked(isChecked);
								}
							} else {
								model.IsChangeAllCheckBox = true;
							}
						}
					}
				});
		exListView = (ExpandableListView) findViewById(R.id.cart_list_elist);
		// A null indicator hides the group expand arrow.
		exListView.setGroupIndicator(null);
		exListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Groups stay expanded; clicks on them are consumed
						return true;
					}
				});
	}
	private void dataBind(){
		// The totals are reset before each load so that figures from an earlier load do not carry
		// over.
		model.CountTxt.setText("0");
		model.AmountTxt.setText("0.00");
		model.Count = 0;
		model.Amount = 0;
		// The list and adapter are created only on the first call, so later calls reuse them.
		if (list == null) {
			list = new ArrayList();
		}
		if (cartAdapter == null) {
			cartAdapter = new CartListAdapter(CartListAty.this, list, model, ProductDetailAty.class);
			exListView.setAdapter(cartAdapter);
		}
		// The task runs getCart, reads "merchantCarts" from the "cart" result into list, and
		// receives the data and empty layouts.
		QueryExpandListTask qeTask = new QueryExpandListTask(this, "getCart",loadingLayout,"cart","merchantCarts", 
				cartAdapter,list , exListView,model.DataLayout, model.EmptyLayout);
		qeTask.assignViews.put("memberID", memberIDTxt);
		// The Edit button's visibility and clickability are handed to the task rather than set
		// here.
		qeTask.isShowViews.put(model.EditTxt, View.VISIBLE);
		qeTask.isClickableViews.put(model.EditTxt, true);
        qeTask.notShowMsgErrorCodes = "5100";
		// The task is stored in the inherited field, as the other actions here do.
		task = qeTask;
		task.execute();
	}
}
