/*
 * First step of registration. It validates the mobile number, shows a confirmation dialog and
 * checks the network. It then asks SendVerifyCode to open a "createSignupSession" session with an
 * SMS code. An OK result on request code 1000 passes the mobile and the returned sessionID to
 * RegisterSetPwdAty and finishes this page. The instance is also published through the static
 * UserInfo.registerAty field.
 */
package com.vallarix.assa.activity.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.vallarix.assa.R;
import com.vallarix.assa.base.BaseAty;
import com.vallarix.assa.business.SendVerifyCode;
import com.vallarix.assa.business.UserInfo;
import com.vallarix.assa.utils.DialogUtil;
import com.vallarix.assa.utils.Validate;

public class RegisterAty extends BaseAty {
    private Button regBtn;
    private EditText mobileEdit;
    private String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.user_register);
        super.onCreate(savedInstanceState);
        setPageTitle(R.string.reg);
        mobileEdit = (EditText) findViewById(R.id.reg_mobile_edit);
        regBtn = (Button) findViewById(R.id.user_reg_btn);
        
        UserInfo.registerAty = RegisterAty.this;
        
    }

    public void smReg(View v) {
        mobile = mobileEdit.getText().toString();
        // Same order as the other mobile forms: the empty check, then Validate.isMobile. A failure
        // keeps focus on the field and no dialog appears.
        if ("".equals(mobile)) {
            toast("请输入您的手机号码");
            mobileEdit.requestFocus();
        } else if (!Validate.isMobile(mobile)) {
            toast("手机格式不对");
            mobileEdit.requestFocus();
        } else {
            DialogUtil.ShowConfirm(RegisterAty.this, "我们将发送验证码短信到号码：\n" + mobile,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        	// Connectivity is checked only when the user confirms. With no network
                        	// a toast is shown and no SMS request is made.
                        	if(isNetWorkOK())
        					{
	                            SendVerifyCode.getInstance().send(RegisterAty.this, bundle,
	                                    "createSignupSession", "注册", "sessionID",
	                                    loadingLayout, regBtn, mobile);
        					}
        					else
        					{
        						toast("网络连接不可用，请确认网络连接");
        					}
                        }
                    });
            // Runs right after the dialog is shown, without waiting for the user's answer.
            comUtil.hideKeyBoard(RegisterAty.this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                // Uses the mobile stored when the dialog was confirmed, together with the
                // sessionID from the result intent.
                bundle.putString("mobile", mobile);
                bundle.putString("sessionID", data.getStringExtra("sessionID"));
                startAty(RegisterSetPwdAty.class);
                finish();
            }
        }
    }

}
