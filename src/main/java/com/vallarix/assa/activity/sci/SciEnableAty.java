/*
 * Collects an ID number and the last four digits of a bank card to activate a social security
 * card. Both fields are checked in order before an "enableCSICard" operation is sent with them. An
 * Intent for the card query screen is handed to the task along with a success message.
 */
package com.vallarix.assa.activity.sci;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.vallarix.assa.R;
import com.vallarix.assa.base.BaseAty;
import com.vallarix.assa.task.OperateTask;

/**
 * 描述：激活
 */
public class SciEnableAty extends BaseAty {
	private EditText sfzTxt, yhzhTxt;// 身份证、银行账号
	private String sfz, yhzh;// 身份证、银行卡号
	private View enableBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.sci_enable);
		super.onCreate(savedInstanceState);
		setPageTitle("社保卡激活");
		initAnnounce("announce_sciEnable");
		sfzTxt = (EditText) findViewById(R.id.csicard_enable_sfz);
		yhzhTxt = (EditText) findViewById(R.id.csicard_enable_yhzh);

		enableBtn = findViewById(R.id.csicard_enable_btn);
	}

	/**
	 * 方法描述：激活社保卡
	 * 
	 * @param v
	 */
	public void sscardEnable(View v) {
		sfz = String.valueOf(sfzTxt.getText());
		yhzh = String.valueOf(yhzhTxt.getText());

		// Checks run in order and stop at the first failure, which moves focus to the field at
		// fault.
		if ("".equals(sfz)) {
			toast("请输入身份证号码");
			sfzTxt.requestFocus();
		} else if ("".equals(yhzh)) {
			toast("请输入金融卡号后四位");
			yhzhTxt.requestFocus();
		} else if (yhzh.length() != 4) {
			toast("请输入四位数字");
			yhzhTxt.requestFocus();
		} else {
			comUtil.hideKeyBoard(this);
			Intent intent = new Intent();
			intent.setClass(this, SciQueryAty.class);

			// The task gets the enable button, the query screen Intent and the success message.
			task = new OperateTask(this, "enableCSICard", loadingLayout,
					enableBtn, intent, "社保卡激活成功");
			task.queryMap.put("sfz", sfz);
			task.queryMap.put("yhzh", yhzh);
			task.execute();
		}
	}

}
