/*
 * Final step of login-password recovery. It takes the new password twice, checks it, and sends
 * "resetMemberPassword" through OperateTask with the sessionID handed over by ForgotPwdAty. Both
 * the on-screen back button and the hardware Back key go through the same exit confirmation.
 */
package com.vallarix.assa.activity.user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.vallarix.assa.R;
import com.vallarix.assa.base.BaseAty;
import com.vallarix.assa.task.OperateTask;
import com.vallarix.assa.utils.DialogUtil;
import com.vallarix.assa.utils.Validate;

/**
 * 描述：重置密码
 */

public class ForgotPwdResetAty extends BaseAty {
    private String pwd;
    private EditText pwdEdit;
    private String enPwd;
    private EditText enPwdEdit;
    private Button smitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.user_forgot_pwd_reset);
        super.onCreate(savedInstanceState);
        setPageTitle(R.string.set_new_pwd);
        pwdEdit = (EditText) findViewById(R.id.forgot_pwd_reset_new_edit);
        enPwdEdit = (EditText) findViewById(R.id.forgot_pwd_reset_ensure_edit);
        smitBtn = (Button) findViewById(R.id.forgot_pwd_reset_btn);
    }

    public void resetMemberPassword(View v) {
        pwd = pwdEdit.getText().toString();
        enPwd = enPwdEdit.getText().toString();

        // The checks run in order and the first failure stops. For example, "abc12" has 5
        // characters and fails the 6-20 length rule before the strength or match checks run.
        if ("".equals(pwd)) {
            toast("请输入新的登陆密码！");
            pwdEdit.requestFocus();
        } else if (pwd.length() < 6 || pwd.length() > 20) {
            toast("登陆密码长度为6-20位！");
            pwdEdit.requestFocus();
        } else if (!Validate.isValidPassword(pwd)) {
            toast("登陆密码过于简单！");
            enPwdEdit.requestFocus();
        } else if ("".equals(enPwd)) {
            toast("请确认登陆密码！");
            enPwdEdit.requestFocus();
        } else if (!pwd.equals(enPwd)) {
            toast("两次输入密码不一致！");
            enPwdEdit.requestFocus();
        } else {
            // The success text tells the user to log in again with the new password.
            OperateTask oTask = new OperateTask(this, "resetMemberPassword",
                    loadingLayout, smitBtn, null , "密码重置成功，请重新登陆");
            oTask.isFinish = true;
            oTask.queryMap.put("newPassword", pwd);
            // The sessionID ties this reset to the SMS session verified in the previous step.
            oTask.queryMap.put("sessionID", bundle.getString("sessionID"));
            oTask.execute();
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
    	// A Back key-down is consumed (true) and only opens the confirmation. Every other key goes
    	// to the superclass.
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
    	// Only the confirming button is given a listener, and it finishes the page. Otherwise the
    	// user stays on the reset form.
    	DialogUtil.ShowConfirm(this, "是否要退出找回密码？", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				finish();
			}
		});
    }
}
