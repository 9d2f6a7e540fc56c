/*
 * Verifies the user's identity for binding a Baosteel card. A TextWatcher on both fields enables
 * the submit button only when neither is blank. On submit, the ID number and then the full name
 * are validated locally, and a GetBaoSteelCardNo request is sent with both. On finish, a stored
 * card number is returned to the caller as the result.
 */
package com.vallarix.assa.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.vallarix.assa.R;
import com.vallarix.assa.base.BaseAty;
import com.vallarix.assa.business.UserInfo;
import com.vallarix.assa.task.baosteel.GetBaoSteelCardNo;
import com.vallarix.assa.utils.Validate;

/**
 * 宝钢个人信息验证
 */
public class BaosteelInfoValidAty extends BaseAty {
	private EditText idCardEt;
	private EditText fullNameEt;
	private Button submitBtn;

	private String strIdCard;
	private String strFullName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.my_baosteel_info_valid);
		super.onCreate(savedInstanceState);
		initAnnounce("announce_baosteelBind");
		setPageTitle("个人信息验证");
		idCardEt = (EditText) findViewById(R.id.my_baosteel_info_valid_idcard_et);
		fullNameEt = (EditText) findViewById(R.id.my_baosteel_info_valid_name_et);
		submitBtn = (Button) findViewById(R.id.my_baosteel_info_valid_submitbtn);
		onTextChange();
	}

	/**
	 * The ID number is checked before the name. At the first failure the method shows a toast,
	 * focuses that field and sends nothing.
	 */
	public void onBaosteelInfoValid(View v) {
		strIdCard = idCardEt.getText().toString().trim();
		strFullName = fullNameEt.getText().toString().trim();

		if (!Validate.isIdCardNo(strIdCard)) {
			toast("请输入正确的身份证号码！");
			idCardEt.requestFocus();
		} else if (!Validate.isChineseFullName(strFullName)) {
			toast("请输入正确的姓名！");
			fullNameEt.requestFocus();
		} else {
			comUtil.hideKeyBoard(this);
			// submitBtn is handed to the task along with the cardHolder and cardHolderID values it
			// sends.
			task = new GetBaoSteelCardNo(this, submitBtn);
			task.queryMap.put("cardHolder", strFullName);
			task.queryMap.put("cardHolderID", strIdCard);
			task.execute();
		}
	}

	/**
	 * A single watcher is shared by both fields, so editing either one re-evaluates both.
	 */
	private void onTextChange() {
		TextWatcher tw = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Both values are trimmed, so input made only of spaces keeps the button disabled.
				if (!"".equals(idCardEt.getText().toString().trim()) && !"".equals(fullNameEt.getText().toString().trim())) {
					// The background is set again only on a change from disabled to enabled, not
					// on every keystroke.
					if (!submitBtn.isEnabled()) {
						submitBtn.setBackgroundResource(R.drawable.shape_purple);
						submitBtn.setEnabled(true);
					}
				} else {
					submitBtn.setBackgroundResource(R.drawable.shapegray);
					submitBtn.setEnabled(false);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		};
		idCardEt.addTextChangedListener(tw);
		fullNameEt.addTextChangedListener(tw);
	}

	@Override
	public void finish() {
		// The card number is read back from UserInfo. If it is empty, no result is set here before
		// the activity closes.
		String cardNo = UserInfo.getBaosteelCardNo(this);
		if (!Validate.isEmpty(cardNo)) {
			// The caller receives RESULT_OK with the number in the cardNo extra, along with
			// whatever else the shared bundle already holds.
			bundle.putString("cardNo", cardNo);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			setResult(Activity.RESULT_OK, intent);
		}
		super.finish();
	}
}
