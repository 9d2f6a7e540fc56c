/*
 * Edits the payment limits of one bank card. The extras supply the caps (sLimit, dLimit, mLimit),
 * the current limits and the card identity. modifyLimit checks the three typed values in order and
 * stops at the first failure with a toast. Only when all checks pass does it send
 * changeAspayLimit; on success it returns RESULT_OK to the caller.
 */
package com.vallarix.assa.activity.aspay;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vallarix.assa.R;
import com.vallarix.assa.base.BaseAty;
import com.vallarix.assa.task.BaseTask;
import com.vallarix.assa.utils.Convert;
import com.vallarix.assa.utils.Validate;
import com.vallarix.assa.utils.json.JSONObject;

/**
 * 修改银行卡的赏付限额
 */
public class AspayModifyAty extends BaseAty {
	/**
	 * Caps in yuan for a single payment, a day and a month. Each cap serves both as an input hint
	 * and as the upper bound of its range check.
	 */
	private int sLimit, dLimit, mLimit;
	private EditText singleLimitEdit, dailyLimitEdit, monthlyLimitEdit;
	private View btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.aspay_modify);
		super.onCreate(savedInstanceState);
		setPageTitle(R.string.aspayMofify);

		sLimit = bundle.getInt("sLimit");
		dLimit = bundle.getInt("dLimit");
		mLimit = bundle.getInt("mLimit");
		((TextView) findViewById(R.id.aspay_modify_bankname)).setText(bundle.getString("bankName"));
		((TextView) findViewById(R.id.aspay_modify_bankcardno)).setText(bundle.getString("shortBankCardNo"));
		singleLimitEdit = (EditText) findViewById(R.id.aspay_modify_singlelimit_edit);
		dailyLimitEdit = (EditText) findViewById(R.id.aspay_modify_dailylimit_edit);
		monthlyLimitEdit = (EditText) findViewById(R.id.aspay_modify_monthlylimit_edit);
		btn = findViewById(R.id.aspay_modify_btn);
		singleLimitEdit.setHint("上限" + sLimit + "元");
		dailyLimitEdit.setHint("上限" + dLimit + "元");
		monthlyLimitEdit.setHint("上限" + mLimit + "元");
		// 列表中的限额形如"1000.0"，显示整数部分
		singleLimitEdit.setText(Convert.DoubleToInt(bundle.getString("singleLimit")));
		dailyLimitEdit.setText(Convert.DoubleToInt(bundle.getString("dailyLimit")));
		monthlyLimitEdit.setText(Convert.DoubleToInt(bundle.getString("monthlyLimit")));
	}

	/*
	 * 保存限额：与开通时的检查相同，1 <= 单笔 <= 日限额 <= 月限额，且各自不超过上限
	 */
	public void modifyLimit(View v) {
		String singleLimit = singleLimitEdit.getText().toString().trim();
		String dailyLimit = dailyLimitEdit.getText().toString().trim();
		String monthlyLimit = monthlyLimitEdit.getText().toString().trim();
		// Each comparison below parses only values that have already passed their own range
		// checks. Example with caps 5000/20000/100000: single 3000 and daily 2000 both pass their
		// range checks, but daily is below single, so a toast appears and nothing is sent.
		if (!Validate.IsRangeNumber(singleLimit, 1, sLimit)) {
			toast("单笔限额为1-" + sLimit);
		} else if (!Validate.IsRangeNumber(dailyLimit, 1, dLimit)) {
			toast("日限额为1-" + dLimit);
		} else if (Integer.parseInt(dailyLimit) < Integer.parseInt(singleLimit)) {
			toast("日限额不能小于单笔限额");
		} else if (!Validate.IsRangeNumber(monthlyLimit, 1, mLimit)) {
			toast("月限额为1-" + mLimit);
		} else if (Integer.parseInt(monthlyLimit) < Integer.parseInt(dailyLimit)) {
			toast("月限额不能小于日限额");
		} else {
			// The values are sent as ints parsed from the trimmed text, and the save button is
			// handed to the task.
			task = new BaseTask(this, "changeAspayLimit", "保存", true, btn);
			task.queryMap.put("bankCardID", bundle.getString("bankCardID"));
			task.queryMap.put("singleLimit", Integer.parseInt(singleLimit));
			task.queryMap.put("dailyLimit", Integer.parseInt(dailyLimit));
			task.queryMap.put("monthlyLimit", Integer.parseInt(monthlyLimit));
			task.setOnResultListener(new BaseTask.onResultListener() {
				@Override
				public void onSuccess(JSONObject result, Context ctx) {
					toast("限额修改成功");
					returnResult(RESULT_OK);
				}

				// On failure nothing is returned, so the page stays open with the typed values for
				// another try.
				@Override
				public void onFail(Context ctx) {
				}
			});
			task.execute();
		}
	}
}
