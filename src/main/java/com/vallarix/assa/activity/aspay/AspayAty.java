/*
 * Shows the user's bank cards through the list base class, which requests "getBankCards" with type
 * "1", reads the "bankCards" array and loads it once. A separate "getAspayConfig" request fills
 * the slideshow, the text ad, the guide and protocol links, and the limit caps. Tapping a card
 * records it in currentBankCard and aspayStatus and opens a bottom menu whose items depend on that
 * status. The menu leads to the modify screen, a status toggle, re-verification in AspayAddAty or
 * removal, and each successful server call reloads the list. The caps are shared state: the config
 * response fills them and every launch of AspayAddAty or AspayModifyAty forwards them through the
 * bundle.
 */
package com.vallarix.assa.activity.aspay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallarix.assa.R;
import com.vallarix.assa.activity.BrowserAty;
import com.vallarix.assa.adapter.MyListAdapter;
import com.vallarix.assa.base.SimpleListViewAty;
import com.vallarix.assa.task.BaseTask;
import com.vallarix.assa.utils.Convert;
import com.vallarix.assa.utils.DialogUtil;
import com.vallarix.assa.utils.json.JSONArray;
import com.vallarix.assa.utils.json.JSONObject;
import com.vallarix.assa.widget.MyPopupWindow;
import com.vallarix.assa.widget.SlideShowView;

import java.util.HashMap;

/**
 * 银行卡赏付
 */
@SuppressLint("JavascriptInterface")
public class AspayAty extends SimpleListViewAty {
	private View sv, loadingView, openBtn;
	private SlideShowView ssv;
	private TextView charAdTxt;
	private String aspayStatus;
	private boolean isTimeOut = false;
	/**
	 * The card row from the latest tap; every menu action reads its fields from here.
	 */
	private HashMap<String, Object> currentBankCard;
	private String[] items;
	private int sLimit, dLimit, mLimit;
	private BaseTask configTask;
	private MyPopupWindow menuWindow;
	/**
	 * Makes sure the list listener is attached and the config is fetched once, not on every
	 * resume.
	 */
	private boolean isFirstonResume = true;
	private String protocolLink, raidersLink;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and list settings are set before super.onCreate; the adapter, the query and
		// the click handling are set after it.
		init();
		super.onCreate(savedInstanceState);
		afterSuperOnCreate();
	}

	private void init() {
		setContentView(R.layout.aspay_main);
		listView = (ListView) findViewById(R.id.aspay_main_list);
		sv = findViewById(R.id.aspay_main_sv);
		loadingView = findViewById(R.id.aspay_main_loading_layout);
		ssv = (SlideShowView) findViewById(R.id.aspay_main_ssv);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The slideshow height is a quarter of the screen width, for example 1080 px gives 270 px.
		ssv.getLayoutParams().height = (int) (dm.widthPixels * 0.25);
		charAdTxt = (TextView) findViewById(R.id.aspay_main_char_ad_txt);
		openBtn = findViewById(R.id.aspay_main_open_btn);
		openBtn.setVisibility(View.GONE);

		methodName = "getBankCards";
		resultJsonName = "bankCards";
		isLoadDataOnce = true;

		// No empty-list text is shown; an empty result instead reveals the ad block and the open
		// button.
		noDataTips = "";
	}
	
	private void afterSuperOnCreate() {
		queryMap.put("type", "1");
		setPageTitle(R.string.aspay);
		initAnnounce("announce_aspay");

		// Maps four keys of each card row to the four text views of the item layout.
		adapter = new MyListAdapter(this, list, R.layout.aspay_card_item, new String[] { "bankName", "shortBankCardNo", "statusDetail", "aspayStatusDesc" }, new int[] { R.id.aspay_card_item_bankname,
				R.id.aspay_card_item_bankcardno, R.id.aspay_card_item_status_detail, R.id.aspay_card_item_status });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Both fields are set before showPop, because the menu and its handlers read them.
				currentBankCard = list.get(position);
				aspayStatus = Convert.ToString(currentBankCard.get("aspayStatus"));
				showPop(aspayStatus);
			
			}
		});
		
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The listener is attached only if the base class has already created its task.
		if (isFirstonResume) {
			if (task != null) {
				task.setOnResultListener(new BaseTask.onResultListener() {
					@Override
					public void onSuccess(JSONObject result, Context ctx) {
						 JSONArray arry = result.getJSONArray(resultJsonName);
						// A missing or empty array shows the ad block, the text ad and the open
						// button; this is the only place the open button becomes visible.
						if (arry == null || arry.length() == 0) {
							sv.setVisibility(View.VISIBLE);
							charAdTxt.setVisibility(View.VISIBLE);
							openBtn.setVisibility(View.VISIBLE);
						} else {
							if (isTimeOut) {
								sv.setVisibility(View.GONE);
							}
						}
					}
					
					@Override
					public void onFail(Context ctx) {
					}
				});
			}
			getAspayConfig();
			isFirstonResume = false;
		}
	}
	
	/*
	 * 获取广告位配置信息
	 */
	private void getAspayConfig() {
		configTask = new BaseTask(this, "getAspayConfig");
		configTask.setOnResultListener(new BaseTask.onResultListener() {
			@Override
			public void onSuccess(JSONObject result, Context ctx) {
				// Any exception in this block skips the remaining steps; the loading view is hidden
				// either way.
				try {
					ssv.load(result.getJSONArray("imageAds"));
					final String charTxt = Convert.IsoToUtf8(result.get("charAdText"));
					final String charLink = result.getString("charAdLink");
					raidersLink = Convert.ToString(result.get("raidersLink"));
					protocolLink = Convert.ToString(result.get("protocolLink"));
					// The "攻略" button appears only when a guide link came back, and more() checks
					// the same condition.
					if (raidersLink != null) {
						setMoreBtn(0, "攻略");
					}
					charAdTxt.setText(Html.fromHtml("<u>" + charTxt + "</u>"));
					charAdTxt.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The link travels to BrowserAty through the shared bundle under
							// "url".
							bundle.putString("url", charLink);
							startAty(BrowserAty.class);
						}
					});
					try {
						// The caps arrive as strings. If any of them is missing or not a number,
						// all three reset together, for example to 1000, 1000 and 5000 even when
						// only monthlyLimit is bad.
						sLimit = Integer.valueOf(result.get("singleLimit").toString());
						dLimit = Integer.valueOf(result.get("dailyLimit").toString());
						mLimit = Integer.valueOf(result.get("monthlyLimit").toString());
					} catch (Exception e) {
						sLimit = 1000;
						dLimit = 1000;
						mLimit = 5000;
					}
					
					loadingView.setVisibility(View.GONE);
				} catch (Exception e) {
					loadingView.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onFail(Context ctx) {
					// A failed config request hides the slideshow.
					ssv.setVisibility(View.GONE);
			}
		});
		configTask.execute();
	}
	
	
	/**
	 * Dispatches on substrings of the tapped item's text. "赏付" matches both "关闭赏付" and "开启赏付", and
	 * no two keywords overlap, so the order of the checks does not change the result.
	 */
	private AdapterView.OnItemClickListener itemsOnClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
			menuWindow.dismiss();
			String txt = ((TextView) view).getText().toString();
			if (txt.contains("修改")) {
				// Passes the card's fields and the caps to the modify screen under request code
				// 1002.
				bundle.putString("bankCardID", (String) currentBankCard.get("bankCardID"));
				bundle.putString("bankCardNo", (String) currentBankCard.get("bankCardNo"));
				bundle.putString("shortBankCardNo", (String) currentBankCard.get("shortBankCardNo"));
				bundle.putString("bankCode", (String) currentBankCard.get("bankCode"));
				bundle.putString("bankName", Convert.IsoToUtf8(currentBankCard.get("bankName")));
				bundle.putString("singleLimit", currentBankCard.get("singleLimit").toString());
				bundle.putString("dailyLimit", currentBankCard.get("dailyLimit").toString());
				bundle.putString("monthlyLimit", currentBankCard.get("monthlyLimit").toString());
				bundle.putInt("sLimit", sLimit);
				bundle.putInt("dLimit", dLimit);
				bundle.putInt("mLimit", mLimit);
				startAtyForResult(AspayModifyAty.class, 1002);
			} else if (txt.contains("赏付")) {
				// The title and message follow the current status, and confirming runs the toggle
				// with the tapped menu view.
				String msg = "00".equals(aspayStatus) ? "关闭银行卡爱赏赏付功能" : "开启银行卡爱赏赏付功能";
				String title = "00".equals(aspayStatus) ? "关闭赏付" : "开启赏付";
				DialogUtil.ShowConfirm(AspayAty.this, title, msg, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						changeBankCardStatus(view);
					}
				});
			} else if (txt.contains("验证")) {
				// Prefilling "bankCardNo" is what sends AspayAddAty down its prefilled path.
				bundle.putString("bankCardID", (String) currentBankCard.get("bankCardID"));
				bundle.putString("idCardNo", Convert.IsoToUtf8(currentBankCard.get("idCardNo")));
				bundle.putString("fullName", Convert.IsoToUtf8(currentBankCard.get("fullName")));
				bundle.putString("bankCardNo", (String) currentBankCard.get("bankCardNo"));
				bundle.putString("singleLimit", Convert.DoubleToInt(currentBankCard.get("singleLimit")));
				bundle.putString("dailyLimit", Convert.DoubleToInt(currentBankCard.get("dailyLimit")));
				bundle.putString("monthlyLimit", Convert.DoubleToInt(currentBankCard.get("monthlyLimit")));
				bundle.putInt("sLimit", sLimit);
				bundle.putInt("dLimit", dLimit);
				bundle.putInt("mLimit", mLimit);
				bundle.putString("url", protocolLink);
				startAty(AspayAddAty.class);
			} else if (txt.contains("删除")) {
				DialogUtil.ShowConfirm(AspayAty.this, "删除后不能使用赏付，确定删除？", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// On success the card is removed and the list is reloaded.
						BaseTask baseTask = new BaseTask(AspayAty.this, "removeBankCard", null, true, view);
						baseTask.queryMap.put("bankCardID", (String) currentBankCard.get("bankCardID"));
						baseTask.setOnResultListener(new BaseTask.onResultListener() {
							@Override
							public void onSuccess(JSONObject result, Context ctx) {
								loadData();
							}
							
							@Override
							public void onFail(Context ctx) {
							}
						});
						baseTask.execute();
					}
				});
			}
		}
	};
	
	/*
	 * 按赏付状态弹出操作菜单
	 */
	private void showPop(String status) {
		// Status "00" offers modify, close and delete, "01" offers open and delete, and "02"
		// offers verify and delete.
		if ("00".equals(aspayStatus)) {
			items = new String[] { "修改", "关闭赏付", "删除" };
		} else if ("01".equals(aspayStatus)) {
			items = new String[] { "开启赏付", "删除" };
		} else if ("02".equals(aspayStatus)) {
			items = new String[] { "验证", "删除" };
		}
		menuWindow = new MyPopupWindow(this, items, itemsOnClick);
		// The menu is anchored at the bottom centre of the page's root layout.
		menuWindow.showAtLocation((View) findViewById(R.id.aspay_main_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/*
	 * 开启或关闭赏付
	 */
	private void changeBankCardStatus(View view) {
		task = new BaseTask(this, "changeBankCardStatus", null, true, view);
		task.queryMap.put("bankCardID", currentBankCard.get("bankCardID"));
		// Status "00" is sent as "01", and any other status is sent as "00".
		task.queryMap.put("aspayStatus", "00".equals(aspayStatus) ? "01" : "00");
		task.setOnResultListener(new BaseTask.onResultListener() {
			@Override
			public void onSuccess(JSONObject result, Context ctx) {
				loadData();
			}
			
			@Override
			public void onFail(Context ctx) {
			}
		});
		task.execute();
	}
	
	@Override
	public void more(View v) {
		if (raidersLink != null) {
			bundle.putString("url", raidersLink);
			startAty(BrowserAty.class);
		}
	}
	
	/*
	 * 跳转到开通爱赏赏
	 */
	public void gotoOpenAspay(View v) {
		// Clearing the bundle keeps card fields left over from earlier menu actions away from
		// AspayAddAty, which would otherwise treat a leftover "bankCardNo" as the prefilled path.
		bundle.clear();
		bundle.putInt("sLimit", sLimit);
		bundle.putInt("dLimit", dLimit);
		bundle.putInt("mLimit", mLimit);
		bundle.putString("url", protocolLink);
		startAtyForResult(AspayAddAty.class, 1001);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child returning RESULT_OK reloads the list, whatever the request code.
		if (resultCode == RESULT_OK) {
			loadData();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A running config task is cancelled so its listener does not update the views of a
		// destroyed activity.
		if(configTask != null && configTask.getStatus() == AsyncTask.Status.RUNNING){
			configTask.cancel(true);
		}
	}
	
}
