/*
 * Final step of registration. It collects a login password twice and an email address, validates
 * them, and submits "memberSignUp" through RegisterTask. The task is given the mobile and
 * sessionID passed from RegisterAty and MainAty as its target class. Both the on-screen back
 * button and the hardware Back key ask for confirmation before leaving.
 */
package com.vallarix.assa.activity.user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.vallarix.assa.R;
import com.vallarix.assa.activity.MainAty;
import com.vallarix.assa.base.BaseAty;
import com.vallarix.assa.task.RegisterTask;
import com.vallarix.assa.utils.DialogUtil;
import com.vallarix.assa.utils.Validate;

/**
 * 描述：设置登陆密码
 */

public class RegisterSetPwdAty extends BaseAty {
    private String mobile, pwd, enPwd, email;
    private EditText pwdEdit, enPwdEdit, emailEdit;
    private Button smitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.user_register_pwd);
        super.onCreate(savedInstanceState);
        setPageTitle(R.string.reg_msg);
        // Read once at creation from the bundle filled by RegisterAty, and sent unchanged with the
        // sign-up request.
        mobile = bundle.getString("mobile");
        pwdEdit = (EditText) findViewById(R.id.user_reg_pwd);
        enPwdEdit = (EditText) findViewById(R.id.user_reg_enpwd);
        emailEdit = (EditText) findViewById(R.id.user_reg_email);
        smitBtn = (Button) findViewById(R.id.user_reg_pwd_btn);
    }

    public void doSetRegPwd(View v) {
        pwd = pwdEdit.getText().toString();
        enPwd = enPwdEdit.getText().toString();
        email = emailEdit.getText().toString();

        // The checks run in order and the first failure stops. The length limit here is 6-30, so a
        // 25-character password passes this rule but would fail the 6-20 rule in
        // ForgotPwdResetAty.
        if ("".equals(pwd)) {
            toast("请输入登陆密码！");
            pwdEdit.requestFocus();
        } else if (pwd.length() < 6 || pwd.length() > 30) {
            toast("登陆密码长度为6-30位！");
            pwdEdit.requestFocus();
        } else if (!Validate.isValidPassword(pwd)) {
            toast("登陆密码过于简单！");
            pwdEdit.requestFocus();
        } else if ("".equals(enPwd)) {
            toast("请确认登陆密码！");
            enPwdEdit.requestFocus();
        } else if (!pwd.equals(enPwd)) {
            toast("两次输入密码不一致！");
            enPwdEdit.requestFocus();
        } else if (!Validate.isEmail(email)) {
            toast("请输入有效的邮箱地址！");
            emailEdit.requestFocus();
        } else {
        	comUtil.hideKeyBoard(RegisterSetPwdAty.this);

            task = new RegisterTask(this, "memberSignUp", smitBtn, MainAty.class);
            // The sessionID is set on the task itself rather than in queryMap, and callJsonType is
            // set to 2 before execute. The form values go into queryMap.
            task.sessionID = bundle.getString("sessionID");
            task.callJsonType = 2;
            task.queryMap.put("mobile", mobile);
            task.queryMap.put("password", pwd);
            task.queryMap.put("email", email);
            task.execute();
        }
    }
    
    @Override
    public void back(View v)
    {
    	showExitTips();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// A Back key-down is consumed and only opens the exit confirmation. Other keys go to the
    	// superclass.
    	boolean result = true;
    	if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
    	{
    		showExitTips();
    	}
    	else
    	{
    		result = super.onKeyDown(keyCode, event);
    	}
    	return result;
    }
    
    private void showExitTips()
    {
    	// Only the confirming button finishes the page, which abandons registration. The other
    	// choice leaves the form as it was.
    	DialogUtil.ShowConfirm(this, "是否要退出注册？", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				finish();
			}
		});
    }
}
