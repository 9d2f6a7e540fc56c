/*
 * Collects a withdrawal request for either a bank card or an Alipay account, validates it, and
 * submits it through OperateTask with the amount in cents. The available balance arrives as a yuan
 * string in the incoming bundle and is converted to cents once in onCreate. The two radio buttons
 * set type ("0" bank, "1" Alipay) and swap the visible form. The first switch to bank loads the
 * bank list remotely and the province and city spinners from CityDBManager. doWithdrawApply reads
 * whichever form type selects and forwards the same bundle to WithDrawResultAty.
 */
package com.vallarix.assa.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.vallarix.assa.R;
import com.vallarix.assa.adapter.SpinnerAdapter;
import com.vallarix.assa.base.BaseAty;
import com.vallarix.assa.business.UserInfo;
import com.vallarix.assa.task.OperateTask;
import com.vallarix.assa.task.QuerySpinnerListTask;
import com.vallarix.assa.utils.CityDBManager;
import com.vallarix.assa.utils.Convert;
import com.vallarix.assa.utils.Validate;

import java.util.HashMap;

public class WithDrawAty extends BaseAty {
	private View btnSm;
	private Spinner snBank, snProvince, snCity;
	private EditText etMoney, etCard, etName, etIdCardNo, etAlipayAmount,
			etAlipayAccount, etAlipayFullName;
	private CityDBManager dbm;
	/**
	 * Both amounts are in cents: lMoney is the requested sum and lCash is the withdrawable
	 * ceiling.
	 */
	private Long lMoney, lCash;
	private String strCash, strBankCardNo, strProvince, strCity, strFullName,
			strBankName, strMoney, strIdCardNo, strAlipayAccount;
	private RadioButton bankRbtn, alipayRbtn;
	private View bankv, alipayv;
	/**
	 * Starts as "1", so the Alipay form is assumed until the bank button is checked.
	 */
	private String type = "1";
	/**
	 * Guards the one-time loading of banks and provinces in changeColor, so later switches back to
	 * bank reuse the spinners already filled.
	 */
	boolean isFirstClickBank = true; // 第一次选择银行卡

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.my_withdraw);
		super.onCreate(savedInstanceState);
		setPageTitle("零钱提现");
		initAnnounce("announce_withdraw");
		strCash = bundle.getString("cash"); // 总的可提现余额字符串
		// Converts yuan to cents with rounding, e.g. "12.34" becomes 1234, so the balance check in
		// doWithdrawApply compares whole longs rather than doubles.
		lCash = Math.round(Double.valueOf(strCash) * 100); // 总的可提现余额就是可提现金额
		etMoney = (EditText) findViewById(R.id.withdraw_money_et);
		etCard = (EditText) findViewById(R.id.withdraw_card_et);
		etName = (EditText) findViewById(R.id.withdraw_name_et);
		etIdCardNo = (EditText) findViewById(R.id.withdraw_idcardno_et);

		snBank = (Spinner) findViewById(R.id.withdraw_bank_sn);
		snProvince = (Spinner) findViewById(R.id.withdraw_province_sn);
		snCity = (Spinner) findViewById(R.id.withdraw_city_sn);
		btnSm = findViewById(R.id.withdraw_sm_btn);
		dbm = new CityDBManager(WithDrawAty.this);
		etMoney.setHint("本次可提现" + strCash + "元");

		/************* 支付宝相关input框与按钮 **********************************/
		etAlipayAmount = (EditText) findViewById(R.id.withdraw_alipay_amount);
		etAlipayAccount = (EditText) findViewById(R.id.withdraw_alipay_account);
		etAlipayFullName = (EditText) findViewById(R.id.withdraw_alipay_fullname);

		etAlipayAmount.setHint("本次可提现" + strCash + "元");

		bankv = findViewById(R.id.withdraw_bank_layout);
		alipayv = findViewById(R.id.withdraw_alipay_layout);
		bankRbtn = (RadioButton) findViewById(R.id.withdraw_bank_rbtn);
		alipayRbtn = (RadioButton) findViewById(R.id.withdraw_alipay_rbtn);
		// A radio change calls both listeners: the button being unchecked only recolors, while the
		// checked one also sets type and switches panels.
		bankRbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					type = "0";
				}
				changeColor(bankRbtn, isChecked);

			}
		});
		alipayRbtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					type = "1";
				}
				changeColor(alipayRbtn, isChecked);
			}
		});
		
		//将姓名，身份证号默认写入
		String fullName = UserInfo.getFullName(this);
		String idCardNo = UserInfo.getIdCardNo(this);
		etAlipayFullName.setText(fullName);
		etName.setText(fullName);
		etIdCardNo.setText(idCardNo);
	}

	/**
	 * Recolors from the button's actual checked state, white when checked and purple otherwise. It
	 * switches panels only when isChecked is true, reading the type the listener has just set. The
	 * first switch to bank also triggers the one-time loading.
	 */
	private void changeColor(RadioButton rbtn, boolean isChecked) {
		int cw = getResources().getColor(R.color.white);
		int cp = getResources().getColor(R.color.purple);
		if (rbtn.isChecked()) {
			rbtn.setTextColor(cw);
		} else {
			rbtn.setTextColor(cp);
		}
		if (isChecked) {
			if ("0".equals(type)) {
				bankv.setVisibility(View.VISIBLE);
				alipayv.setVisibility(View.GONE);
				if (isFirstClickBank) {
					getBanks();
					bindProvince();
					isFirstClickBank = false;
				}
			} else {
				alipayv.setVisibility(View.VISIBLE);
				bankv.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 提现申请方法
	 * 
	 * @param v
	 */
	public void doWithdrawApply(View v) {
		// Each branch rejects input with a toast and returns at the first failed check, so nothing
		// is submitted until every check passes.
		if ("0".equals(type)) {
			strMoney = etMoney.getText().toString();
			strBankCardNo = etCard.getText().toString();
			strFullName = etName.getText().toString();
			strIdCardNo = etIdCardNo.getText().toString();
			if ("".equals(strMoney)) {
				toast("请输入提现金额");
				return;
			}
			// 参数检验
			if (!Validate.isMoney(strMoney)) {
				toast("请输入正确的金额");
				return;
			}
			// Uses the same cents conversion as lCash; for example "0.5" gives 50, and any request
			// above the balance in cents is refused.
			lMoney = Math.round(Double.valueOf(strMoney) * 100);
			if (lMoney > lCash) {
				toast("可提现余额不足");
				return;
			}
			// Index 0 of each spinner is treated as no choice made.
			if (snBank.getSelectedItemPosition() == 0) {
				toast("请选择银行");
				return;
			}
			if (snProvince.getSelectedItemPosition() == 0) {
				toast("请选择开卡省");
				return;
			}
			if (snCity.getSelectedItemPosition() == 0) {
				toast("请选择开卡市");
				return;
			}
			if (!Validate.isBankCardNo(strBankCardNo)) {
				toast("请选输入正确借记卡号");
				return;
			}
			if (!Validate.isChineseFullName(strFullName)) {
				toast("请选输入正确的姓名");
				return;
			}
			if (!Validate.isIdCardNo(strIdCardNo)) {
				toast("请输入正确的身份证");
				return;
			}
			// 参数取值
			strBankName = Convert.IsoToUtf8(((HashMap<String, Object>) snBank
					.getSelectedItem()).get("withdrawBankName"));
			strProvince = Convert.IsoToUtf8(((HashMap<String, Object>) snProvince
					.getSelectedItem()).get("name"));
			// Drops the last character of the converted province name, e.g. a three-character name
			// keeps its first two; the city name below gets the same trim.
			strProvince = strProvince.substring(0, strProvince.length() - 1);
			strCity = Convert.IsoToUtf8(((HashMap<String, Object>) snCity
					.getSelectedItem()).get("name"));
			strCity = strCity.substring(0, strCity.length() - 1);
		} else { // 如果是支付宝的话
			// strBankName and strBankCardNo are not set in this branch, so they keep any earlier
			// values or stay null when bundled below.
			strMoney = etAlipayAmount.getText().toString();
			strFullName = etAlipayFullName.getText().toString();
			strAlipayAccount = etAlipayAccount.getText().toString();
			if ("".equals(strMoney)) {
				toast("请输入提现金额");
				return;
			}
			// 参数检验
			if (!Validate.isMoney(strMoney)) {
				toast("请输入正确的金额");
				return;
			}
			lMoney = Math.round(Double.valueOf(strMoney) * 100);
			if (lMoney > lCash) {
				toast("可提现余额不足");
				return;
			}
			if (!Validate.isChineseFullName(strFullName)) {
				toast("请选输入正确的姓名");
				return;
			}
			if (Validate.isEmpty(strAlipayAccount)) {
				toast("请输入支付宝账号");
				return;
			}
		}

		// Reuses the incoming bundle, so the result screen receives its original keys plus the
		// bank name, the card number and the amount as the typed yuan string.
		Intent intent = new Intent();
		bundle.putString("bankName", strBankName);
		bundle.putString("bankCardNo", strBankCardNo);
		bundle.putString("money", strMoney);
		intent.putExtras(bundle);
		intent.setClass(WithDrawAty.this, WithDrawResultAty.class);
		task = new OperateTask(this, "withdrawApply", loadingLayout, btnSm,
				intent, null);
		// The request carries money in cents, unlike the yuan string in the bundle; bank-only or
		// Alipay-only fields are then added according to type.
		task.queryMap.put("type", type);
		task.queryMap.put("fullName", strFullName);
		task.queryMap.put("money", lMoney);
		if ("0".equals(type)) {
			task.queryMap.put("bankName", strBankName);
			task.queryMap.put("province", strProvince);
			task.queryMap.put("city", strCity);
			task.queryMap.put("bankCardNo", strBankCardNo);
			task.queryMap.put("idCardNo", strIdCardNo);
		} else {
			task.queryMap.put("alipayAccount", strAlipayAccount);
		}
		task.execute();
	}

	/**
	 * Selecting a province, including the preset index 19, fires OnProvinceSelectedListener, which
	 * rebuilds the city list for that province.
	 */
	private void bindProvince() {
		SpinnerAdapter myAdapter = new SpinnerAdapter(WithDrawAty.this,
				dbm.getProvince(), "code", "name");
		snProvince.setAdapter(myAdapter);
		snProvince.setOnItemSelectedListener(new OnProvinceSelectedListener());
		snProvince.setSelection(19);
	}

	/**
	 * 省选择监听类
	 * 
	 * 
	 */
	class OnProvinceSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> hm = (HashMap<String, Object>) adapterView
					.getItemAtPosition(position);
			// Stores the raw name without conversion or trimming; doWithdrawApply reads the
			// selected item again before submitting.
			strProvince = hm.get("name").toString();
			String pcode = hm.get("code").toString();
			bindCity(pcode);
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	}

	/**
	 * Replaces the city adapter on every province change and resets the selection to index 8
	 * where the list has that row.
	 */
	private void bindCity(String pcode) {
		SpinnerAdapter myAdapter = new SpinnerAdapter(WithDrawAty.this,
				dbm.getCity(pcode), "code", "name");
		snCity.setAdapter(myAdapter);
		if (myAdapter.getCount() > 8) {
			snCity.setSelection(8);
		}
	}

	/**
	 * Fills snBank asynchronously from the getWithdrawBanks call, using withdrawBankID and
	 * withdrawBankName from the banks list; it runs once, guarded by isFirstClickBank.
	 */
	private void getBanks() {
		QuerySpinnerListTask qsTask = new QuerySpinnerListTask(
				WithDrawAty.this, "getWithdrawBanks", loadingLayout, snBank,
				"banks", "withdrawBankID", "withdrawBankName");
		qsTask.callJsonType = 0;
		qsTask.execute();
	}
}
