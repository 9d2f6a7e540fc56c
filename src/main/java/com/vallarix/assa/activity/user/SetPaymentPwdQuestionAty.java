/*
 * Lets the user pick two different security questions from one shared list of eleven and answer
 * each, then passes them on to payment-password setup. Each spinner's listener records the chosen
 * question's text and position. gotoSetPaymentPwd checks those fields and the trimmed answers in a
 * fixed order, and stops at the first problem with a toast and focus on the field at fault. When
 * every check passes, it stores action 1, the two questions and the two answers in the bundle,
 * under the keys the confirm screen reads for action 1. It then starts SetPaymentPwdAty and closes
 * itself.
 */
package com.vallarix.assa.activity.user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.vallarix.assa.R;
import com.vallarix.assa.adapter.SpinnerAdapter;
import com.vallarix.assa.base.BaseAty;
import com.vallarix.assa.utils.DialogUtil;
import com.vallarix.assa.utils.Validate;

import java.util.ArrayList;
import java.util.HashMap;

public class SetPaymentPwdQuestionAty extends BaseAty {
	private Spinner spinner1 = null;
	private Spinner spinner2 = null;
	private EditText answerEt1,answerEt2;
	/**
	 * Text of the current selection; null until the matching listener first fires.
	 */
	private String question1 = null;
	private String question2 = null;
	private String answer1,answer2;
	/**
	 * Selected spinner positions; gotoSetPaymentPwd treats 0 as no choice.
	 */
	private int qIndex1,qIndex2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.user_set_payment_pwd_question);
		super.onCreate(savedInstanceState);

		setPageTitle(R.string.set_safe);
		spinner1 = (Spinner) findViewById(R.id.user_set_pay_pwd_question_1);
		spinner2 = (Spinner) findViewById(R.id.user_set_pay_pwd_question_2);
		answerEt1 = (EditText) findViewById(R.id.user_set_pay_pwd_question_answer1);
		answerEt2 = (EditText) findViewById(R.id.user_set_pay_pwd_question_answer2);
		spinner2.setPrompt("问题二");
		spinner1.requestFocus();
		initQuestion();
	}

	public void initQuestion() {
		// Each entry maps "code" to a numeric string and "name" to the question text;
		// SpinnerAdapter is given those two keys.
		ArrayList<HashMap<String, Object>> questions = new ArrayList<HashMap<String, Object>>();

		HashMap<String, Object> q1 = new HashMap<String, Object>();
		q1.put("code", "1");
		q1.put("name", "您母亲的姓名是？");
		questions.add(q1);

		HashMap<String, Object> q2 = new HashMap<String, Object>();
		q2.put("code", "2");
		q2.put("name", "您父亲的姓名是？");
		questions.add(q2);

		HashMap<String, Object> q3 = new HashMap<String, Object>();
		q3.put("code", "3");
		q3.put("name", "您配偶的姓名是？");
		questions.add(q3);

		HashMap<String, Object> q4 = new HashMap<String, Object>();
		q4.put("code", "4");
		q4.put("name", "您母亲的生日是？");
		questions.add(q4);

		HashMap<String, Object> q5 = new HashMap<String, Object>();
		q5.put("code", "5");
		q5.put("name", "您父亲的生日是？");
		questions.add(q5);

		HashMap<String, Object> q6 = new HashMap<String, Object>();
		q6.put("code", "6");
		q6.put("name", "您配偶的生日是？");
		questions.add(q6);

		HashMap<String, Object> q7 = new HashMap<String, Object>();
		q7.put("code", "7");
		q7.put("name", "您的小学校名是？");
		questions.add(q7);

		HashMap<String, Object> q8 = new HashMap<String, Object>();
		q8.put("code", "8");
		q8.put("name", "您的初中校名是？");
		questions.add(q8);

		HashMap<String, Object> q9 = new HashMap<String, Object>();
		q9.put("code", "9");
		q9.put("name", "您的学号是？");
		questions.add(q9);

		HashMap<String, Object> q10 = new HashMap<String, Object>();
		q10.put("code", "10");
		q10.put("name", "您小学的班主任名字是？");
		questions.add(q10);

		HashMap<String, Object> q11 = new HashMap<String, Object>();
		q11.put("code", "11");
		q11.put("name", "您初中的班主任姓名是？");
		questions.add(q11);

		// One adapter backs both spinners, so both show the same list and a given position means
		// the same question in each.
		SpinnerAdapter myAdapter = new SpinnerAdapter(SetPaymentPwdQuestionAty.this, questions, "code", "name");
		spinner1.setAdapter(myAdapter);
		spinner1.setOnItemSelectedListener(new OnQsoneSelectedListener());
		spinner2.setAdapter(myAdapter);
		spinner2.setOnItemSelectedListener(new OnQstwoSelectedListener());
	}

	public void gotoSetPaymentPwd(View v) {
		// Answers are trimmed, so an answer of only spaces counts as empty below.
		answer1 = answerEt1.getText().toString().trim();
		answer2 = answerEt2.getText().toString().trim();
		// Position 0 fails this check even when question text is set, so only positions 1 to 10
		// pass.
		if (Validate.isEmpty(question1) || qIndex1 == 0) {
			toast("请选择问题一");
			spinner1.requestFocus();
		} else if ("".equals(answer1)) {
			toast("请填写问题一答案");
			answerEt1.requestFocus();
		} else if (Validate.isEmpty(question2) || qIndex2 == 0) {
			toast("请选择问题二");
			spinner2.requestFocus();
		} else if (question1.equals(question2)) {
			toast("两个问题不能一样");
			spinner2.requestFocus();
		} else if ("".equals(answer2)) {
			toast("请填写问题二答案");
			answerEt2.requestFocus();
		}else {
			// action 1 selects the first-time setup path in SetPaymentPwdAty and
			// SetPaymentPwdConfirmAty.
			bundle.putInt("action", 1);
			bundle.putString("question1", question1);
			bundle.putString("question2", question2);
			bundle.putString("answer1", answer1);
			bundle.putString("answer2", answer2);
			startAty(SetPaymentPwdAty.class);
			// Finishing here removes this form from the back stack, so going back from the
			// password screen does not return to it.
			finish();
		}
	}

	class OnQsoneSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
			// The item is a HashMap built in initQuestion; its "name" text is what gets compared
			// and stored.
			HashMap<String, Object> hm = (HashMap<String, Object>) adapterView.getItemAtPosition(position);
			question1 = hm.get("name").toString();
			qIndex1 = position;
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	}

	class OnQstwoSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
			HashMap<String, Object> hm = (HashMap<String, Object>) adapterView.getItemAtPosition(position);
			question2 = hm.get("name").toString();
			qIndex2 = position;
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	}

	@Override
	public void back(View v) {
		exit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void exit() {
		// The prompt is fixed here rather than chosen from action, since this form always leads to
		// action 1.
		DialogUtil.ShowConfirm(SetPaymentPwdQuestionAty.this, "是否放弃设置支付密码？", "是", "否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
	}

}
