/*
 * Lists products page by page through the base list screen, using the "getProducts" method and its
 * "products" result, and can filter them by keyword. Tapping a row opens the product detail with
 * request code 1001. If any detail screen reports a cart add, the list remembers it and passes
 * RESULT_OK on back.
 */
package com.vallarix.assa.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.vallarix.assa.R;
import com.vallarix.assa.adapter.ProductListAdapter;
import com.vallarix.assa.base.ListViewAty;
import com.vallarix.assa.utils.Convert;
import com.vallarix.assa.widget.XListView;

import java.util.HashMap;

/**
 * 描述：商品列表
 */
public class ProductListAty extends ListViewAty {
	private EditText keywordEdit;// 搜索输入框
	private boolean hasAddCart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init sets the layout, list view and query names before the base onCreate runs; the
		// adapter is built only after it.
		init();
		super.onCreate(savedInstanceState);
		afterSuperOnCreate();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1001 matches the request code used when a detail screen is opened; once set, hasAddCart
		// stays true.
		if (requestCode == 1001 && resultCode == RESULT_OK) // 返回
			hasAddCart = true;
	}

	/**
	 * 方法描述：搜索
	 * 
	 * @param v
	 *            ：控件
	 */
	public void productSearch(View v) {
		String keyword = String.valueOf(keywordEdit.getText());
		// An empty keyword does nothing. Otherwise the keyword stays in queryMap, so later
		// refreshes keep the filter.
		if (!"".equals(keyword)) {
			comUtil.hideKeyBoard(this);
			isFirstLoad = true;

			if (queryMap == null)
				queryMap = new HashMap<String, Object>();
			queryMap.put("keyword", keyword);

			onRefresh();
		}
	}

	/**
	 * 页面加载初始化
	 */
	private void init() {
		setContentView(R.layout.product_list);
		listView = (XListView) findViewById(R.id.product_list);
		keywordEdit = (EditText) findViewById(R.id.product_search_edit);

		methodName = "getProducts";
		resultJsonName = "products";

	}

	/**
	 * 页面加载完成初始化
	 */
	private void afterSuperOnCreate() {
		initAnnounce("announce_product");
		setPageTitle("商品一览");

		// 设置适配器
		adapter = new ProductListAdapter(ProductListAty.this, list,
				R.layout.product_item, new String[] { "productName",
						"productImages", "productPrice" }, new int[] {
						R.id.product_item_name, R.id.product_item_img,
						R.id.product_item_price });
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracts one from the row position to index list, so row 1 reads list entry 0.
				bundle.putString("ID", Convert.ToString(((HashMap<?, ?>) list.get(position - 1)).get("productID")));
				startAtyForResult(ProductDetailAty.class, 1001);
			}
		});
	}

	@Override
	public void back(View v) {
		// RESULT_OK is passed back only after a cart add; otherwise the usual back applies.
		if (hasAddCart) {
			returnResult(RESULT_OK);
		} else {
			super.back(v);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is taken over only when hasAddCart is true; every other case goes to the
		// base handler.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && hasAddCart) {
			returnResult(RESULT_OK);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
