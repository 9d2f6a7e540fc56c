/*
 * Lets the user either top up a steel card or buy a monthly ticket with it, chosen by the
 * "rechargeType" value read in onCreate: 1 selects the ticket form with a month field, any other
 * value the top-up form with an amount field. Card numbers kept by BaosteelCardManager appear in a
 * drop-down popup under the card-number field, where tapping one fills the field and the delete
 * button removes it from both the list and the manager. The submit button is enabled only while
 * the required fields are non-empty. Submitting hands all inputs to a ValidateBaosteelCardNo task,
 * whose validated callback reloads the saved cards. The flag isShow is shared by the back key,
 * showpop, hidepop and the adapter, and each path that closes the popup resets it.
 */
package com.vallarix.assa.activity.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vallarix.assa.R;
import com.vallarix.assa.base.BaseAty;
import com.vallarix.assa.business.BaosteelCardManager;
import com.vallarix.assa.business.UserInfo;
import com.vallarix.assa.task.BaseTask;
import com.vallarix.assa.task.baosteel.ValidateBaosteelCardNo;
import com.vallarix.assa.utils.Convert;
import com.vallarix.assa.utils.DialogUtil;
import com.vallarix.assa.utils.Validate;
import com.vallarix.assa.utils.cache.ACache;
import com.vallarix.assa.utils.json.JSONObject;
import com.vallarix.assa.widget.MyPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 钢铁卡充值
 * 
 */
@SuppressLint("DefaultLocale")
public class BaosteelRechargeAty extends BaseAty {
	/**
	 * Created lazily on the first showpop call and sized to the card-number field's width; it
	 * stays null until then, which is why every dismiss is guarded by isShow.
	 */
	private PopupWindow pop;
	private String persionID;

	private EditText persionIDEt, moneyEt, monthEt;
	private CheckBox saveCb;
	private Button submitBtn;
	private BaosteelCardManager bcmanager;
	private ArrayList<HashMap<String, String>> baosteelCards;
	private View popupContentView;
	private ListView listView;
	private PopupAdapter adapter;
	/**
	 * True only while the card popup is on screen; the back key, the toggle in showpop and the row
	 * actions all rely on it matching the real popup state.
	 */
	private boolean isShow = false;
	/**
	 * Stays true until hidepop has closed an open popup once; until then, focusing the card-number
	 * field does not open the list on its own.
	 */
	private boolean isFirstShowPop = true;

	/**
	 * Filled only in ticket mode by getMonths, from the cache or the server; it stays null until
	 * then, and the month field's touch handler checks for that.
	 */
	private String[] months;
	private MyPopupWindow monthPop;

	private int rechargeType;// 0：卡充值，1：卡购票
	private View ticketTypeLayout, moneyLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.my_baosteel_recharge);
		super.onCreate(savedInstanceState);
		this.bcmanager = BaosteelCardManager.getInstance();

		persionIDEt = (EditText) findViewById(R.id.my_baosteel_recharge_persionid_et);
		moneyEt = (EditText) findViewById(R.id.my_baosteel_recharge_money_et);
		monthEt = (EditText) findViewById(R.id.my_baosteel_recharge_month_et);

		submitBtn = (Button) findViewById(R.id.my_baosteel_recharge_submitbtn);
		popupContentView = LayoutInflater.from(this).inflate(R.layout.comm_popup_listview, null);
		listView = (ListView) popupContentView.findViewById(R.id.comm_popup_listview);
		saveCb = (CheckBox) findViewById(R.id.my_baosteel_recharge_save_cb);

		ticketTypeLayout = findViewById(R.id.my_baosteel_recharge_ticket_type_layout);
		moneyLayout = findViewById(R.id.my_baosteel_recharge_money_layout);
		rechargeType = bundle.getInt("rechargeType");
		if (rechargeType == 1) {// 钢铁卡购票
			setPageTitle(R.string.baosteel_card_ticket);
			ticketTypeLayout.setVisibility(View.VISIBLE);
			moneyLayout.setVisibility(View.GONE);
			initAnnounce("announce_baosteelTicket");
			// The month list is requested only in ticket mode, so in top-up mode months stays
			// null.
			getMonths();
			submitBtn.setText("立即购买");
		} else {// 钢铁卡充值
			setPageTitle(R.string.baosteel_card_recharge);
			initAnnounce("announce_baosteelAcclist");
		}

		// The saved cards must be loaded before the popup or the adapter read baosteelCards.
		loadCards();
		onTextChange();

		monthEt.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Reacts only to the finger lifting, so one tap opens one popup; returning false
				// lets the EditText still handle the touch itself.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (months == null) {
						toast("暂无可购买月份");
					} else {
						showMonthPop();
					}
				}
				return false;
			}
		});

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1001 is the request code used in gotoBaosteelInfoValid; the result's "cardNo" extra goes
		// into the card-number field.
		if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
			persionIDEt.setText(data.getExtras().getString("cardNo"));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// While the card popup is open, the first back press only closes it and consumes the
		// event; the next press goes to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (isShow == true) {
				pop.dismiss();
				isShow = false;
				flag = true;
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 获取钢铁卡号
	 * 
	 * @param v
	 */
	public void getBaosteelRechargeCardNo(View v) {
		showpop();
	}

	/**
	 * 点击空白处，隐藏弹出的历史钢铁卡额pop
	 * 
	 * @param v
	 */
	public void BaosteelRechargeOnTouch(View v) {
		hidepop();
	}

	/**
	 * 删除全部钢铁卡号
	 * 
	 * @param v
	 */
	public void onBaosteelDelAllCard(View v) {
		DialogUtil.ShowConfirm(this, "确定删除吗？", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With the list set to null, the adapter's getCount returns 0, so the popup list
				// empties before it is hidden.
				baosteelCards = null;
				bcmanager.removeAllCard(BaosteelRechargeAty.this);
				adapter.notifyDataSetChanged();
				hidepop();
			}
		});
	}

	/**
	 * 跳转到钢铁卡号实名校验
	 * 
	 * @param v
	 */
	public void gotoBaosteelInfoValid(View v) {
		String baosteelCardNo = UserInfo.getBaosteelCardNo(this);
		// If a card number is already stored for the user it is filled in at once; otherwise the
		// validation screen opens and its result arrives in onActivityResult.
		if (Validate.isEmpty(baosteelCardNo)) {
			startAtyForResult(BaosteelInfoValidAty.class, 1001);
		} else {
			persionIDEt.setText(baosteelCardNo);
		}
	}

	public void gotoMyBaosteelPaymethod(View v) {
		toast("暂支持建行支付");
	}

	/**
	 * 提交充值请求
	 * 
	 * @param v
	 */
	public void gotoBaostellRechargePay(View v) {
		// The card number is upper-cased before it is passed to the task and its query map.
		persionID = persionIDEt.getText().toString().toUpperCase();
		String money = moneyEt.getText().toString();
		hidepop();
		// The amount is checked only in top-up mode; ticket mode checks the month instead.
		if (rechargeType == 0 && !Validate.isMoney(money) && !Validate.isMoney(money)) {
			toast("请输入正确的金额");
			return;
		}
		String yearMonth = monthEt.getText().toString();
		if (rechargeType == 1 && "".equals(yearMonth)) {
			toast("请选择购买月份");
			return;
		}
		// The task receives both money and month whatever the mode, along with the save checkbox
		// state and the submit button.
		ValidateBaosteelCardNo task = new ValidateBaosteelCardNo(BaosteelRechargeAty.this, null, money, yearMonth, saveCb.isChecked(), rechargeType, persionID, submitBtn);
		task.queryMap.put("persionID", persionID);
		task.queryMap.put("yearMonth", yearMonth);
		task.queryMap.put("rechargeType", rechargeType);
		task.setBaosteelCardValidatedListener(new ValidateBaosteelCardNo.BaosteelCardValidatedListener() {
			@Override
			public void onValidated() {
				// After validation, the list is reloaded from the manager and the popup adapter is
				// refreshed if it has already been created.
				loadCards();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
		task.execute();
	}

	private void showpop() {
		if (pop == null) {
			// Both the popup and the adapter are created on first use; the width is taken from the
			// field at that moment.
			pop = new PopupWindow(popupContentView, persionIDEt.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
			if (adapter == null) {
				adapter = new PopupAdapter(BaosteelRechargeAty.this);
				listView.setAdapter(adapter);
			}
		}
		// An empty or null card list keeps the popup closed rather than showing an empty box;
		// otherwise each call toggles it open or shut.
		if (baosteelCards == null || baosteelCards.size() < 1) {
			hidepop();
		} else {
			if (isShow) {
				pop.dismiss();
				isShow = false;
			} else if (!isShow) {
				pop.showAsDropDown(persionIDEt);
				isShow = true;
			}
		}
	}

	private void hidepop() {
		// Does nothing while the popup is closed; closing an open popup also clears
		// isFirstShowPop, which enables auto-opening on focus.
		if (isShow) {
			isFirstShowPop = false;
			pop.dismiss();
			isShow = false;
		}
	}

	private void onTextChange() {
		// One watcher is shared by all three fields. The button needs a card number plus an amount
		// in top-up mode, or a card number plus a month otherwise. For example, a filled card
		// field with an empty month keeps the button grey and disabled.
		TextWatcher tw = new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (rechargeType == 0) {
					if (Validate.isEmpty(persionIDEt.getText()) || Validate.isEmpty(moneyEt.getText())) {
						submitBtn.setBackgroundResource(R.drawable.shapegray);
						submitBtn.setEnabled(false);
					} else {
						submitBtn.setBackgroundResource(R.drawable.selector_purple_btn);
						submitBtn.setEnabled(true);
					}
				} else {
					if (Validate.isEmpty(persionIDEt.getText()) || Validate.isEmpty(monthEt.getText())) {
						submitBtn.setBackgroundResource(R.drawable.shapegray);
						submitBtn.setEnabled(false);
					} else {
						submitBtn.setBackgroundResource(R.drawable.selector_purple_btn);
						submitBtn.setEnabled(true);
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		};
		moneyEt.addTextChangedListener(tw);
		persionIDEt.addTextChangedListener(tw);
		monthEt.addTextChangedListener(tw);

		persionIDEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			// Losing focus hides the list; gaining focus reopens it only after hidepop has closed
			// it once.
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					hidepop();
				} else {
					if (isFirstShowPop == false) {
						showpop();
					}
				}
			}
		});
	}

	private void loadCards() {
		// Replaces the list reference; the adapter reads this field directly, so
		// notifyDataSetChanged picks up the new list.
		baosteelCards = bcmanager.getCards(this);
	}

	private void getMonths() {
		String url = "getBaosteelMonth";
		// The months are cached under the request name; the server result is stored for 7200
		// seconds, that is two hours, before getMonths asks again.
		final ACache mCache = ACache.getACache(this, url);
		String cache = mCache.getAsString(url);
		if (!Validate.isEmpty(cache)) {
			months = cache.split(",");
			// The last entry is preselected: for a cached value "a,b,c" the array has length 3 and
			// the field is set to "c".
			monthEt.setText(months[months.length - 1]);
		} else {
			BaseTask mtask = new BaseTask(this, url, loadingLayout);
			mtask.setOnResultListener(new BaseTask.onResultListener() {
				public void onSuccess(JSONObject result, Context ctx) {
					String strMonths = Convert.IsoToUtf8(result.get("months"));
					// If "months" is missing or the request fails, nothing is set and months stays
					// null, so tapping the month field shows the "no month" toast.
					if (strMonths != null) {
						months = strMonths.split(",");
						monthEt.setText(months[months.length - 1]);
						mCache.put("getBaosteelMonth", strMonths, 7200);
					}
				}

				public void onFail(Context ctx) {
				}
			});
			mtask.execute();
		}
	}

	private void showMonthPop() {
		// A new popup is built on each tap from the current months array, and itemsOnClick writes
		// the chosen entry into the month field.
		monthPop = new MyPopupWindow(this, months, itemsOnClick);
		monthPop.showAtLocation((View) findViewById(R.id.my_baosteel_recharge_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private AdapterView.OnItemClickListener itemsOnClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			monthPop.dismiss();
			// The row view itself is cast to a TextView, and its text becomes the month value.
			TextView textView = (TextView) view;
			String txt = textView.getText().toString();
			monthEt.setText(txt);
		}
	};

	/**
	 * Reads the activity's baosteelCards directly rather than its own copy, so changes to that
	 * field show after notifyDataSetChanged.
	 */
	class PopupAdapter extends BaseAdapter {
		public PopupAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return baosteelCards == null ? 0 : baosteelCards.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class Holder {
			TextView tv;
			ImageButton ibtn;

			/**
			 * The row's views take the row position as their id, and the ids are refreshed on
			 * every bind.
			 */
			void setId(int position) {
				tv.setId(position);
				ibtn.setId(position);
			}
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// The card for this row is captured as final so both click listeners act on the card
			// shown, even after the list changes.
			final HashMap<String, String> card = baosteelCards.get(position);
			Holder holder = null;
			// New rows inflate the layout and store a Holder in the tag; recycled rows reuse the
			// stored Holder.
			if (convertView == null) {
				layoutInflater = LayoutInflater.from(context);
				convertView = layoutInflater.inflate(R.layout.comm_popup, null);
				holder = new Holder();
				holder.tv = (TextView) convertView.findViewById(R.id.comm_popup_txt);
				holder.ibtn = (ImageButton) convertView.findViewById(R.id.comm_popup_del_ibtn);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			if (holder != null) {
				convertView.setId(position);
				holder.setId(position);
				holder.tv.setText(card.get("baosteelCardNo"));
				holder.tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Picking a number closes the popup and fills the field, which also fires
						// the text watcher that updates the submit button.
						pop.dismiss();
						isShow = false;
						try {
							persionIDEt.setText(card.get("baosteelCardNo"));
						} catch (Exception e) {
						}
					}
				});
				holder.ibtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogUtil.ShowConfirm(BaosteelRechargeAty.this, "确定删除吗？", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The row is removed from the in-memory list and from the manager;
								// when the last card goes, the popup closes.
								baosteelCards.remove(position);
								adapter.notifyDataSetChanged();
								bcmanager.removeCard(BaosteelRechargeAty.this, card);
								if (baosteelCards.size() == 0) {
									pop.dismiss();
									isShow = false;
								}
							}
						});
					}
				});
			}
			return convertView;
		}

		private Context context;
		private LayoutInflater layoutInflater;
	}
}
