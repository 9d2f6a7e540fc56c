/*
 * Changes the login password. doEditLoginPwd checks the three fields in order, and on the first
 * failure shows a toast and focuses that field. Only when every check passes does it send
 * changeMemberPassword with the old and new passwords through EditLoginPwdTask, passing a success
 * text that asks the user to log in again.
 */
package com.vallarix.assa.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.vallarix.assa.R;
import com.vallarix.assa.base.BaseAty;
import com.vallarix.assa.task.EditLoginPwdTask;
import com.vallarix.assa.utils.Validate;

/**
 * 修改登陆密码：当前密码、新密码两次；成功后重新登陆
 */
public class SettingEditLoginPwdAty extends BaseAty {
	private EditText curEdit, newEdit, cfEdit;
	private Button smitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.setting_edit_login_pwd);
		super.onCreate(savedInstanceState);
		setPageTitle(R.string.set_edit_login_pwd);
		curEdit = (EditText) findViewById(R.id.set_login_pwd_cur);
		newEdit = (EditText) findViewById(R.id.set_login_pwd_new);
		cfEdit = (EditText) findViewById(R.id.set_login_pwd_cf);
		smitBtn = (Button) findViewById(R.id.set_login_pwd_btn);
	}

	public void doEditLoginPwd(View v) {
		String cur = curEdit.getText().toString();
		String pwd = newEdit.getText().toString();
		String enPwd = cfEdit.getText().toString();

		// Only an empty string counts as missing; the text is not trimmed, so a field of spaces
		// passes this check.
		if ("".equals(cur)) {
			toast("请输入当前登陆密码！");
			curEdit.requestFocus();
		} else if ("".equals(pwd)) {
			toast("请输入新的登陆密码！");
			newEdit.requestFocus();
		} else if (pwd.length() < 6 || pwd.length() > 20) {
			toast("登陆密码长度为6-20位！");
			newEdit.requestFocus();
		} else if (!Validate.isValidPassword(pwd)) {
			toast("登陆密码过于简单！");
			newEdit.requestFocus();
		} else if (!pwd.equals(enPwd)) {
			toast("两次输入密码不一致！");
			cfEdit.requestFocus();
		} else {
			task = new EditLoginPwdTask(this, "changeMemberPassword", loadingLayout, smitBtn, null,
					"密码修改成功，请重新登陆");
			task.queryMap.put("oldPassword", cur);
			task.queryMap.put("newPassword", pwd);
			task.execute();
		}
	}
}
