/*
 * Tops up a membership card. doRecharge checks the typed amount, converts it to a long, and starts
 * GenRechargeOrderTask with a RechargeModel. The model carries the loading view, the button, the
 * display amount, an order description, and PayMethodAty as the next page. The card name, czType
 * and card ID all come from the extras.
 */
package com.vallarix.assa.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vallarix.assa.R;
import com.vallarix.assa.base.BaseAty;
import com.vallarix.assa.model.RechargeModel;
import com.vallarix.assa.task.GenRechargeOrderTask;
import com.vallarix.assa.utils.Convert;
import com.vallarix.assa.utils.Validate;

/**
 * 充值：czType 1为会员卡充值（CardDetailAty，"ID"为会员卡ID），生成充值账单后去支付页面
 */
public class RechargeAty extends BaseAty {
	private EditText moneyEt;
	private View rechargeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.comm_recharge);
		super.onCreate(savedInstanceState);
		setPageTitle("会员卡充值");
		((TextView) findViewById(R.id.comm_recharge_Num)).setText(bundle.getString("cardName"));
		moneyEt = (EditText) findViewById(R.id.comm_recharge_money);
		rechargeBtn = findViewById(R.id.comm_recharge_btn);
	}

	/**
	 * 生成充值账单，金额以分提交
	 */
	public void doRecharge(View v) {
		String money = moneyEt.getText().toString();
		// An invalid amount stops here with a toast, and no task is created.
		if (!Validate.isMoney(money)) {
			toast("请输入正确的金额");
			return;
		}
		// This one long value is sent to the server as "amount"; the model gets it back as a price
		// string for display.
		Long amount = Convert.PriceToLong(money);
		RechargeModel model = new RechargeModel();
		model.loadingLayout = loadingLayout;
		model.triggerBtn = rechargeBtn;
		model.amount = Convert.ObjectToPrice(amount);
		model.OrderDes = bundle.getString("cardName") + "充值";
		model.paywayCls = PayMethodAty.class;
		task = new GenRechargeOrderTask(this, "createRechargeOrder", model);
		// czType, the card ID, the card name and the amount form the request; the card name also
		// builds the order description above.
		task.queryMap.put("czType", bundle.getInt("czType"));
		task.queryMap.put("memberCardID", ID);
		task.queryMap.put("cardName", bundle.getString("cardName"));
		task.queryMap.put("amount", amount);
		task.execute();
	}
}
