/*
 * Lists merchants through the ListViewAty base class, which fetches "getMerchants" and reads the
 * "merchants" array into list. init sets the layout, views and request settings before
 * super.onCreate, and afterSuperOnCreate sets the texts and search field after it. A tapped row
 * opens the merchant website in BrowserAty or falls back to MerchantDetailAty. merchantSearch adds
 * a keyword to queryMap and refreshes.
 */
package com.vallarix.assa.activity.merchant;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.vallarix.assa.R;
import com.vallarix.assa.activity.BrowserAty;
import com.vallarix.assa.activity.lockscreen.util.StringUtil;
import com.vallarix.assa.adapter.MyListAdapter;
import com.vallarix.assa.base.ListViewAty;
import com.vallarix.assa.utils.Convert;
import com.vallarix.assa.utils.cache.ACache;
import com.vallarix.assa.widget.XListView;

import java.util.HashMap;

public class MerchantListAty extends ListViewAty {

	private EditText keywordEdit;

	private ACache dtMCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Must come before super.onCreate, which uses the list view, method name and result name
		// that init assigns.
		init();
		super.onCreate(savedInstanceState);
		afterSuperOnCreate();
		adapter = new MyListAdapter(MerchantListAty.this, list,
				R.layout.merchant_item, new String[] { "logoFileName",
						"merchantName", "description" }, new int[] {
						R.id.merchant_list_icon, R.id.merchant_list_name,
						R.id.merchant_list_description });
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Without a network connection the tap only shows a toast and opens nothing.
				if (!comUtil.isNetWorkOK(MerchantListAty.this)) {
					comUtil.toast(MerchantListAty.this, "网络连接不可用，请确认网络连接");
				} else {
					listView.setClickable(false);
					// Positions are one ahead of the data index: the row at position 1 reads list
					// index 0.
					HashMap<String, Object> merchant = list
							.get(position - 1);
					String merchantID = Convert.ToString(merchant.get("merchantID"));
					String merchantName = Convert.IsoToUtf8(merchant.get("merchantName"));
					String weishangLevel = Convert.IsoToUtf8(merchant
							.get("weishangLevel"));
					String website = Convert.ToString(merchant.get("website"));
					bundle.putString("description",
							Convert.IsoToUtf8(merchant.get("description")));
					bundle.putString("icon",
							String.valueOf(merchant.get("logoFileName")));
					// Routing: merchants with no level go to the detail page, "基本版" merchants open
					// their website directly, and other levels open the website only with a usable
					// cached id.
					if (StringUtil.isNotEmpty(weishangLevel)) {
						if ("基本版".equals(weishangLevel)) {
							bundle.putString("url", website);
							bundle.putString("title", merchantName);
							startAty(BrowserAty.class);
							return;
						} else {
							if (dtMCache == null)
								dtMCache = ACache.getACache(
										MerchantListAty.this, "merchanturl");
							// The "merchanturl" cache holds an id per merchantID, and it is
							// appended to the website only if it is non-empty and contains no "=".
							String wechaid = dtMCache.getAsString(merchantID);
							if (!StringUtil.isEmpty(wechaid)
									&& !wechaid.contains("=")) {
								bundle.putString("url", website
										+ "&wecha_id=" + wechaid);
								bundle.putString("title", merchantName);
								startAty(BrowserAty.class);
								return;
							} else {
								// An unusable id is overwritten with an empty string, and the tap
								// falls through to the detail page.
								dtMCache.put(merchantID, "");
							}
						}
					}
					// The detail page reads "ID" and "title" from this bundle.
					bundle.putString("ID", merchantID);
					bundle.putString("title", merchantName);
					startAty(MerchantDetailAty.class);
				}
			}
		});
	}

	public void merchantSearch(View v) {
		String keyword = String.valueOf(keywordEdit.getText()).trim();
		// A blank keyword only clears isSearch; the list is not reloaded.
		if (!"".equals(keyword)) {
			isSearch = true;
			comUtil.hideKeyBoard(this);
			// Marks the refresh as a fresh load, so the keyword results are loaded from the start.
			isFirstLoad = true;
			if (queryMap == null) {
				queryMap = new HashMap<>();
			}
			queryMap.put("keyword", keyword);
			onRefresh();
		} else {
			isSearch = false;
		}
	}

	/** 初始化数据 */
	private void init() {
		setContentView(R.layout.merchant_list);
		listView = (XListView) findViewById(R.id.merchant_list);
		dataLayout = findViewById(R.id.merchant_main_layout);
		keywordEdit = (EditText) findViewById(R.id.merchant_search_edit);
		methodName = "getMerchants";
		resultJsonName = "merchants";
		// Cache time passed to ListViewAty's loading, set here before the base onCreate runs.
		cacheTime = 7200;
	}

	private void afterSuperOnCreate() {
		initAnnounce("announce_merchant");
		setPageTitle(R.string.main_sj);
		noDataBtn.setText("返回");
		noDataTxt.setText("抱歉，没有找到相关的商家");

		// Gives the base class the search box through its searchEdit field.
		searchEdit = keywordEdit;
	}
}
