/*
 * Shows the bank name, card number and amount forwarded by WithDrawAty. Both the system back key
 * and the title-bar back arrow are disabled, so the screen closes through gotoWithDraw.
 */
package com.vallarix.assa.activity.my;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.vallarix.assa.R;
import com.vallarix.assa.base.BaseAty;

public class WithDrawResultAty extends BaseAty{
	private TextView tvBankName,tvBankCardNo,tvMoney;


	/*********** 阻止点击返回键 *************/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes only the back key-down event; returning true stops the default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			return  true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	private View back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.my_withdraw_result);
		super.onCreate(savedInstanceState);
		setPageTitle("提现详情");
		back = findViewById(R.id.titlebar_back_img);
		tvBankName = (TextView)findViewById(R.id.withdraw_rs_bname_tv);
		tvBankCardNo = (TextView)findViewById(R.id.withdraw_rs_bno_tv);
		tvMoney = (TextView)findViewById(R.id.withdraw_rs_money_tv);
		
		tvBankName.setText(bundle.getString("bankName"));
		tvBankCardNo.setText(bundle.getString("bankCardNo"));
		// Parses the yuan string and prints two decimals, e.g. "12.5" becomes "￥12.50".
		tvMoney.setText("￥"+String.format("%.2f", Float.valueOf(bundle.getString("money"))));
		
		back.setVisibility(View.GONE);
		
	}
	
	public  void gotoWithDraw(View v){
		finish();
	}

}
