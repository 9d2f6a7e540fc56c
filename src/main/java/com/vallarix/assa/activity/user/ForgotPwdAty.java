/*
 * First step of recovering a login password. It validates the mobile number and asks
 * SendVerifyCode to open a "createResetPasswordSession" session with an SMS code. When the result
 * comes back OK on request code 1000, it passes the mobile and the returned sessionID on to
 * ForgotPwdResetAty, then finishes so that Back skips this page.
 */
package com.vallarix.assa.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.vallarix.assa.R;
import com.vallarix.assa.base.BaseAty;
import com.vallarix.assa.business.SendVerifyCode;
import com.vallarix.assa.utils.Validate;

/**
 * 描述：忘记密码首先输入手机号
 */

public class ForgotPwdAty extends BaseAty {
    private String mobile;
    private EditText mobileEdit;
    private Button nextBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.user_forgot_pwd);
        super.onCreate(savedInstanceState);
        mobileEdit = (EditText) findViewById(R.id.forgot_pwd_mobile_edit);
        nextBtn = (Button) findViewById(R.id.forgot_pwd_next_btn);
        setPageTitle(R.string.getback_pwd);
    }

    public void createResetPwdSession(View v) {
        mobile = mobileEdit.getText().toString();
        // The empty check runs before the format check. Either failure shows a toast and returns
        // focus to the field without sending anything.
        if ("".equals(mobile)) {
            toast("请输入您的手机号码");
            mobileEdit.requestFocus();
        } else if (!Validate.isMobile(mobile)) {
            toast("手机格式不对");
            mobileEdit.requestFocus();
        } else {
        	// The keyboard is hidden before the SMS request goes out.
        	comUtil.hideKeyBoard(ForgotPwdAty.this);
            SendVerifyCode.getInstance().send(this, bundle,
                    "createResetPasswordSession", "找回登陆密码", "sessionID",
                    loadingLayout, nextBtn, mobile);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                bundle.putString("mobile", mobile);
                // The session id comes from the result intent, not from this page's state. The
                // mobile comes from the field stored when the code was requested.
                bundle.putString("sessionID", data.getStringExtra("sessionID"));
                startAty(ForgotPwdResetAty.class);
                finish();
            }
        }
    }

}
