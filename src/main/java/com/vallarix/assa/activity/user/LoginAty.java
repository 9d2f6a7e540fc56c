/*
 * Login screen. init reads the last used phone number from preferences. When one exists, it is
 * shown prefilled with an icon and a change-account button; when none exists, only the edit box is
 * shown. doCheckLogin validates the input and runs the "memberSignIn" BaseTask. On success it
 * saves the login info, records the current time, syncs push data, deletes this member's cached
 * messages and closes the page. Register and forgot-password buttons move to the matching pages.
 */
package com.vallarix.assa.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallarix.assa.R;
import com.vallarix.assa.base.BaseAty;
import com.vallarix.assa.business.UserInfo;
import com.vallarix.assa.task.BaseTask;
import com.vallarix.assa.utils.ComUtil;
import com.vallarix.assa.utils.SDCardUtil;
import com.vallarix.assa.utils.SharePreferenceUtil;
import com.vallarix.assa.utils.Validate;
import com.vallarix.assa.utils.json.JSONObject;

public class LoginAty extends BaseAty {
    private EditText phoneEdit, pwdEdit;// 输入框
    private TextView phoneTxt;
    private Button chgAccBtn, loginBtn;// 更换账号，登录
    private String phoneNo, pwd;// 手机号，密码
    private ImageView iconImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.user_login);
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * 控件初始化
     */
    private void init() {
        phoneEdit = (EditText) findViewById(R.id.login_phone_edit);
        pwdEdit = (EditText) findViewById(R.id.login_pwd_edit);
        chgAccBtn = (Button) findViewById(R.id.login_chg_btn);
        loginBtn = (Button) findViewById(R.id.login_btn);
        iconImg = (ImageView) findViewById(R.id.login_icon);
        phoneTxt = (TextView) findViewById(R.id.login_phone_txt);
        setPageTitle(R.string.login);
        setMoreBtn(0, "注册");

        // Read with the flag set to true, unlike the false flag used for the other preference
        // reads in these files.
        phoneNo = SharePreferenceUtil.getString(LoginAty.this, "phoneNo", true);

        // "".equals(null) is false, so a null value reaches the second test without throwing. Both
        // empty and null select the edit-only layout.
        if ("".equals(phoneNo) || phoneNo == null) {
            // 没有登陆手机号码，所有登陆信息用编辑款显示
            chgAccBtn.setVisibility(View.GONE);
            iconImg.setVisibility(View.GONE);
            phoneTxt.setVisibility(View.GONE);
            phoneEdit.requestFocus();
        } else {
            // 有登陆手机号码，默认显式上一次登陆的手机号码和头像
            chgAccBtn.setVisibility(View.VISIBLE);
            iconImg.setVisibility(View.VISIBLE);
            phoneTxt.setVisibility(View.VISIBLE);
            phoneEdit.setText(phoneNo);
            phoneTxt.setText(phoneNo);
        }
    }

    /**
     * 更换账号
     */
    public void doChgAcc(View v) {
        // Switching account only resets the widgets. phoneNo is overwritten from the edit box on
        // the next login attempt.
        chgAccBtn.setVisibility(View.GONE);
        iconImg.setVisibility(View.GONE);
        phoneTxt.setVisibility(View.GONE);
        phoneEdit.setText("");
        phoneEdit.requestFocus();
    }

    /**
     * 登陆执行函数
     */
    public void doCheckLogin(View v) {
        phoneNo = phoneEdit.getText().toString();
        pwd = pwdEdit.getText().toString();

        // Order of checks: empty account, then Validate.isMobile, then empty password. The first
        // failure toasts and moves focus.
        if ("".equals(phoneNo)) {
            toast("请输入账号！");
            phoneEdit.requestFocus();
        } else if (!Validate.isMobile(phoneNo)) {
            toast("账号为手机或邮箱！");
            phoneEdit.requestFocus();
        } else if ("".equals(pwd)) {
            toast("请输入登陆密码！");
            pwdEdit.requestFocus();
        } else {
            task = new BaseTask(this, "memberSignIn", "登陆", true, loginBtn);
            // The entered values go into the task's queryMap as "userID" and "password".
            task.queryMap.put("userID", phoneNo);
            task.queryMap.put("password", pwd);
            task.setOnResultListener(new BaseTask.onResultListener() {
                @Override
                public void onSuccess(JSONObject result, Context ctx) {
                    // The phone number is added to the server result before the whole object goes
                    // to UserInfo.saveLoginInfo, so it is saved along with the returned fields.
                    result.put("mobile", phoneNo);
                    UserInfo.saveLoginInfo(ctx, result);
                    // Stores the login moment in milliseconds under "last_onstop_time".
                    SharePreferenceUtil.putLong(ctx, "last_onstop_time",
                            System.currentTimeMillis(), false);
                    
                    //更新推送数组
                    ComUtil.getInstance().syncPushNotificationInfo(ctx);
                    
					// 删除消息SD内缓存
					SDCardUtil.getInstance().removeFile("/vallarix/assa/datacache/" + UserInfo.getEnMemberID(ctx) + "/messages");
                    LoginAty.this.finish();
                }

                @Override
                public void onFail(Context ctx)
                {
                	
                }
            });
            task.execute();
        }
    }

    /**
     * 忘记密码
     */
    public void doForgetPwd(View v) {
        startAty(ForgotPwdAty.class);
    }

    /**
     * 注册
     */
    @Override
    public void more(View v) {
        // The login page is finished before RegisterAty starts, so it is not left under the
        // registration flow.
        finish();
        startAty(RegisterAty.class);
    }
}
