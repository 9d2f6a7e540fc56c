/*
 * Shows one product and lets the user either buy it now or add it to the cart. The product ID
 * comes from the bundle, and a query task fills the views and makes them visible once the details
 * arrive. A seek bar sets the quantity and recalculates the amount. Buy-now puts a one-merchant,
 * one-item order into the static order map and opens order confirmation. Add-to-cart sends an
 * addCart operation and marks the screen so that going back reports RESULT_OK to the caller.
 */
package com.vallarix.assa.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.vallarix.assa.R;
import com.vallarix.assa.activity.MainAty;
import com.vallarix.assa.activity.order.OrderConfirmAty;
import com.vallarix.assa.base.BaseAty;
import com.vallarix.assa.task.OperateTask;
import com.vallarix.assa.task.QueryProductDetailTask;
import com.vallarix.assa.utils.Convert;
import com.vallarix.assa.utils.StaticVariables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 描述：商品详细
 */
public class ProductDetailAty extends BaseAty {
	private TextView nameTxt, tcTxt, quantityTxt, unitPriceTxt, amountTxt,
			productImageUrlTxt, merchantIDTxt, merchantNameTxt;// 商品标题、描述、数量、单价、总价
	private ImageView productImage;// 商品图片
	private View buyTl;
	private SeekBar quantityBar;
	private Button addCartBtn;

	private ScrollView scv;
	private String productID;
	private boolean isAddCart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate runs, the same order the other BaseAty
		// screens here use.
		setContentView(R.layout.product_detail);
		super.onCreate(savedInstanceState);
		init();

		if (bundle != null)
			getProduct();
		else
			startAty(MainAty.class);
	}

	/**
	 * 页面加载初始化
	 */
	private void init() {
		initAnnounce("announce_productDetail");
		scv = (ScrollView) findViewById(R.id.product_dt_scv);
		// The scroll view and the buy bar stay hidden until the query task shows them through the
		// isShowViews map built in getProduct.
		scv.setVisibility(View.GONE);
		buyTl = findViewById(R.id.product_dt_buy_layout);
		buyTl.setVisibility(View.GONE);

		nameTxt = (TextView) findViewById(R.id.product_dt_name);
		tcTxt = (TextView) findViewById(R.id.product_dt_desc);
		quantityTxt = (TextView) findViewById(R.id.product_dt_quantity);
		unitPriceTxt = (TextView) findViewById(R.id.product_dt_unit_price);
		amountTxt = (TextView) findViewById(R.id.product_dt_amount);
		// These TextViews are made in code and never attached to the layout; they only hold the
		// image URL, merchant ID and merchant name that the task fills, so SpBuyNow and SpAddCart
		// can read them back.
		productImageUrlTxt = new TextView(this);
		addCartBtn = (Button) findViewById(R.id.product_dt_addcar_btn);

		productImage = (ImageView) findViewById(R.id.product_dt_img);
		merchantIDTxt = new TextView(this);
		merchantNameTxt = new TextView(this);
		productID = bundle.getString("ID");

		// Starting at 1 matches the listener's floor, where progress 5 gives quantity 1.
		quantityTxt.setText("1");

		quantityBar = (SeekBar) findViewById(R.id.product_dt_quantity_bar);
		quantityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress below 5 is pushed back to 5, so the quantity never drops below 1.
				// From 5, the quantity is progress / 5 in whole steps: 23 gives 4, 30 gives 6.
				// The amount is then recomputed from the unit price shown.
				if (progress < 5) {
					// Android calls the listener again for this setProgress, now with progress 5,
					// which sets the quantity to 1.
					seekBar.setProgress(5);
				} else {
					quantityTxt.setText(String.valueOf(progress / 5));
					// 计算单价总计
					amountTxt.setText(Convert.calculateDouble(
							String.valueOf(unitPriceTxt.getText()),
							Integer.parseInt(String.valueOf(quantityTxt
									.getText()))));
				}
			}
		});
	}

	/**
	 * 获取商品信息
	 */
	private void getProduct() {
		// Keys are field names in the "product" result; each maps to the view the task writes that
		// field into.
		HashMap<String, View> assignViews = new HashMap<String, View>();
		assignViews.put("productName", nameTxt);
		assignViews.put("productDesc", tcTxt);
		assignViews.put("productPrice", unitPriceTxt);
		assignViews.put("merchantID", merchantIDTxt);
		assignViews.put("merchantName", merchantNameTxt);
		assignViews.put("productImages", productImage);
		HashMap<View, Integer> isShowViews = new HashMap<View, Integer>();
		isShowViews.put(scv, View.VISIBLE);
		isShowViews.put(buyTl, View.VISIBLE);

		QueryProductDetailTask qsTask = new QueryProductDetailTask(this,
				"getProduct", "product", loadingLayout, assignViews,
				isShowViews, null);
		// The query sends only the product ID, and productPrice is named in listPrice as a price
		// field.
		qsTask.queryMap.put("productID", productID);
		qsTask.productImage = productImage;
		qsTask.amountTxt = amountTxt;
		qsTask.productImageUrlTxt = productImageUrlTxt;
		qsTask.listPrice.add("productPrice");
		// The running query task is kept in the inherited task field.
		this.task = qsTask;
		qsTask.execute();
	}

	/**
	 * 方法描述：确认订单
	 * 
	 * @param v
	 *            : 控件
	 */
	public void SpBuyNow(View v) {
		// Amount and unit price are converted back from the text on screen, so the order uses
		// exactly the values displayed.
		int amount = Convert.PriceToInt(amountTxt.getText()); // 金额
		int quantity = Integer.parseInt(String.valueOf(quantityTxt.getText())); // 数量

		LinkedHashMap<String, Object> attributes = new LinkedHashMap<String, Object>();

		ArrayList<LinkedTreeMap<String, Object>> items = new ArrayList<LinkedTreeMap<String, Object>>();
		LinkedTreeMap<String, Object> item = new LinkedTreeMap<String, Object>();
		item.put("productID", productID);
		item.put("productName", nameTxt.getText());
		item.put("productImage", productImageUrlTxt.getText());
		item.put("productPrice", Convert.PriceToInt(unitPriceTxt.getText()));
		item.put("quantity", quantity);
		item.put("subtotal", amount);
		item.put("attributes", attributes);
		item.put("isSelected", "YES");
		items.add(item);

		// Builds one merchant order holding the single item; with discount 0, subtotal and total
		// are both the item amount.
		ArrayList<LinkedHashMap<String, Object>> merchantOrders = new ArrayList<LinkedHashMap<String, Object>>();
		LinkedHashMap<String, Object> merchantOrder = new LinkedHashMap<String, Object>();
		merchantOrder.put("merchantID", merchantIDTxt.getText());
		merchantOrder.put("merchantName", merchantNameTxt.getText());
		merchantOrder.put("subtotal", amount);
		merchantOrder.put("discount", 0);
		merchantOrder.put("discountDesc", "");
		merchantOrder.put("total", amount);
		merchantOrder.put("quantity", quantity);
		merchantOrder.put("items", items);
		merchantOrders.add(merchantOrder);

		// orderHashMap is static and shared, so it is created only when absent; the four keys
		// below are overwritten and any other keys from earlier use stay.
		if (StaticVariables.orderHashMap == null)
			StaticVariables.orderHashMap = new LinkedHashMap<String, Object>();
		StaticVariables.orderHashMap.put("orderDesc", nameTxt.getText());
		StaticVariables.orderHashMap.put("amount", amount);
		StaticVariables.orderHashMap.put("quantity", quantity);
		StaticVariables.orderHashMap.put("merchantOrders", merchantOrders);
		startAty(OrderConfirmAty.class);
	}

	/**
	 * 方法描述：添加商品到购物车
	 * 
	 * @param v
	 *            : 控件
	 */
	public void SpAddCart(View v) {
		// Sets the loading layout to 100 pixels high for this request.
		loadingLayout.getLayoutParams().height = 100;
		// The flag is set when the request is sent, not when its reply comes back.
		isAddCart = true;

		HashMap<String, Object> product = new HashMap<String, Object>();
		product.put("merchantID", merchantIDTxt.getText());
		product.put("merchantName", merchantNameTxt.getText());
		product.put("productID", productID);
		product.put("productName", nameTxt.getText());
		product.put("productImage", productImageUrlTxt.getText());
		product.put("productPrice", Convert.PriceToInt(unitPriceTxt.getText()));
		product.put("quantity",
				Integer.valueOf(String.valueOf(quantityTxt.getText())));
		HashMap<String, Object> attributes = new HashMap<String, Object>();
		product.put("attributes", attributes);

		// The task gets the cart button and a success message; no Intent is passed, so it has no
		// next screen.
		task = new OperateTask(this, "addCart", loadingLayout, addCartBtn, null,
				"已加入购物车");
		task.queryMap.put("item", product);
		task.execute();
	}

	@Override
	public void back(View v) {
		// The result is set before finish so the caller receives it.
		returnResult();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key's ACTION_DOWN is handled here; returning true consumes it, and all
		// other keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			returnResult();
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 方法描述：返回页面
	 */
	private void returnResult() {
		// With no cart add, no result is set and the caller gets Android's default
		// RESULT_CANCELED.
		if (isAddCart) {
			setResult(RESULT_OK, new Intent());
		}
	}

}
