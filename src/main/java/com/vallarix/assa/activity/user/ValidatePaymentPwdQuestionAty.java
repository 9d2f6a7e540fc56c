/*
 * Lets a user who is resetting the payment password prove their identity by answering one of two
 * security questions. onCreate takes both question texts from shared preferences, or runs
 * GetQuestionsTask to fetch and cache them, and either path ends in initQuestion filling the
 * spinner. The spinner listener records the chosen text and position, and
 * doValidatePaymentQuestion checks them before ValidateQuestionsTask sends them with the reset
 * session ID from the inherited bundle. Success opens SetPaymentPwdAty, and leaving by back key or
 * button first asks for confirmation.
 */
package com.vallarix.assa.activity.user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.vallarix.assa.R;
import com.vallarix.assa.activity.lockscreen.util.StringUtil;
import com.vallarix.assa.adapter.SpinnerAdapter;
import com.vallarix.assa.base.BaseAty;
import com.vallarix.assa.task.BaseTask;
import com.vallarix.assa.utils.DialogUtil;
import com.vallarix.assa.utils.SharePreferenceUtil;
import com.vallarix.assa.utils.Validate;
import com.vallarix.assa.utils.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class ValidatePaymentPwdQuestionAty extends BaseAty {
	private Spinner spinner = null;
	private String question = null;
	/**
	 * Zero-based spinner position of the chosen question; this, not the row's "code" value, is
	 * what gets sent.
	 */
	private int qIndex;
	private String answer;

	private EditText answerEt;
	private Button submitBtn;
	private String securityQuestion1;
	private String securityQuestion2;
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.user_reset_payment_pwd_question);
		super.onCreate(savedInstanceState);
		setPageTitle("密保问题验证");
		spinner = (Spinner) findViewById(R.id.user_reset_pay_pwd_question);
		answerEt = (EditText) findViewById(R.id.user_reset_pay_pwd_question_answer);
		submitBtn=(Button) findViewById(R.id.user_reset_pay_pwd_question_btn);
		// 元素获取焦点
		spinner.requestFocus();
		securityQuestion1=SharePreferenceUtil.getString(this, "security_question1", false);
		securityQuestion2=SharePreferenceUtil.getString(this, "security_question2", false);
		// One missing cached text is enough to refetch both.
		if (StringUtil.isEmpty(securityQuestion1)||StringUtil.isEmpty(securityQuestion2)) {
			task=new GetQuestionsTask();
			task.execute();
		}else {
			initQuestion(securityQuestion1, securityQuestion2);
		}
		
	}

	/**
	 * Builds a two-row list whose "name" entries hold the question texts, and replaces the
	 * spinner's adapter and listener on each call.
	 */
	public void initQuestion(String question1,String question2){
		ArrayList<HashMap<String, Object>> questions = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> q1 = new HashMap<String, Object>();
		q1.put("code", "1");
		q1.put("name",question1);
		questions.add(q1);
		HashMap<String, Object> q2 = new HashMap<String, Object>();
		q2.put("code", "2");
		q2.put("name",question2);
		questions.add(q2);
		
		// 适配器
		SpinnerAdapter myAdapter = new SpinnerAdapter(this, questions, "code", "name");
		// 添加事件Spinner事件监听
		spinner.setAdapter(myAdapter);
		spinner.setOnItemSelectedListener(new OnSelectedListener());
	}

	class OnSelectedListener implements AdapterView.OnItemSelectedListener {
		// 表示选项选中
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
				long arg3) {

			HashMap<String, Object> hm = (HashMap<String, Object>) arg0
					.getItemAtPosition(position);

			// Both fields are overwritten on each selection, so they describe the row currently
			// shown.
			question = hm.get("name").toString();
			qIndex = position;
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}
	public void doValidatePaymentQuestion(View v){
		answer=answerEt.getText().toString().trim();
		// Rejects a missing question text or position 0 with a prompt to choose, then an empty
		// trimmed answer, before any request is sent.
		if (Validate.isEmpty(question)||qIndex==0) {
			toast("请选择问题");
			spinner.requestFocus();
		}else if ("".equals(answer)) {
			toast("请填写答案");
			answerEt.requestFocus();
		}else{
			ValidateQuestionsTask task=new ValidateQuestionsTask();
			task.execute();
		}
		
	}
	@Override
	public void back(View v) {
		exit();
	}
	/**
	 * The back key is consumed on its down event and goes through the same confirmation as the
	 * back button; other keys go to the base class.
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event){
		boolean flag=false;
		 if(keyCode == KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){
			 exit();
			 flag=true;
		 }else{
			 flag=super.onKeyDown(keyCode, event);
		 }
		 return flag;		
	}
    private void exit(){
        DialogUtil.ShowConfirm(this, "是否放弃找回支付密码？", "是", "否",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				finish();
			}
		} );
    }
	
	class ValidateQuestionsTask extends BaseTask{
		
		public ValidateQuestionsTask() {
			super(ValidatePaymentPwdQuestionAty.this, "validateSecurityQuestion", "验证密保问题", true,submitBtn);
			// The session ID must already be in the bundle this screen was started with; the
			// question goes as index text, e.g. "1" for the second row.
			queryMap.put("resetPaymentPasswordSessionID",ValidatePaymentPwdQuestionAty.this.bundle.getString("resetPaymentPasswordSessionID"));
			queryMap.put("question", qIndex+"");
			queryMap.put("answer", answer);
		}
		@Override
		protected void onSuccess(JSONObject result) {
			// Action 3 is added to the same bundle, so the next screen also receives the session
			// ID.
			ValidatePaymentPwdQuestionAty.this.bundle.putInt("action", 3);
			startAty(SetPaymentPwdAty.class, ValidatePaymentPwdQuestionAty.this.bundle);
			finishAty();
		}
		@Override
		protected void onFail() {
			super.onFail();
		}
	}
	class GetQuestionsTask extends BaseTask{
		public GetQuestionsTask() {
			super(ValidatePaymentPwdQuestionAty.this, "getSecurityQuestions", "加载密保问题", true,null);
		}
		@Override
		protected void onSuccess(JSONObject result) {
			// Cached under the keys onCreate reads, so later visits skip the request.
			securityQuestion1=(String)result.get("securityQuestion1");
			securityQuestion2=(String)result.get("securityQuestion2");
			SharePreferenceUtil.putString(ValidatePaymentPwdQuestionAty.this, "security_question1", securityQuestion1, false);
			SharePreferenceUtil.putString(ValidatePaymentPwdQuestionAty.this, "security_question2", securityQuestion2, false);
			initQuestion(securityQuestion1,securityQuestion2);
		}
		@Override
		protected void onFail() {
			// Without questions the screen can't proceed, so a failed load closes it.
			super.onFail();
			finishAty();
		}
	}
}
