/*
 * Collects up to six typed characters in a StringBuilder and shows one ImageView dot per stored
 * character, in the manner of a PIN field. The inner EditText serves only as a source of
 * keystrokes. Its text watcher moves each character into builder and then empties the field. Its
 * key listener turns a released delete key into removal of the last stored character. builder and
 * tvList are shared by all of these paths, and the number of visible dots follows the builder
 * length. When the sixth character arrives, the completion listener receives the whole string;
 * callers read the value with getText or reset it with clearSecurityEdit.
 */
package com.vallarix.assa.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vallarix.assa.R;

/**
 * 自定义密码输入框
 */
public class MyPwdEditText extends LinearLayout {

	LayoutInflater inflater;
	View contentView;
	/** 输入框 **/
	private EditText mEditText;

	/** 密码背景 **/
	private ImageView oneTextView;
	private ImageView twoTextView;
	private ImageView threeTextView;
	private ImageView fourTextView;
	private ImageView fiveTextView;
	private ImageView sixTextView;
	/**
	 * Dots in screen order: tvList[i] is made visible when the (i+1)th character is stored and
	 * hidden again when that character is deleted or the input is cleared.
	 */
	ImageView[] tvList;
	/**
	 * Holds the entered value; the EditText itself never keeps it.
	 */
	StringBuilder builder;

	/** 监听器，输入完成 **/
	private SecurityEditCompleListener mListener;
	/** 监听器，输入改变 **/
	private SecurityEditChangedListener cListener;

	public MyPwdEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		builder = new StringBuilder();
		initWidget();
	}

	@SuppressLint("InlinedApi")
	private void initWidget() {
		// Inflated without a parent, so the params given to addView at the end decide its size:
		// full width, wrapped height.
		contentView = inflater.inflate(R.layout.widget_my_pwd_edit, null);
		mEditText = (EditText) contentView
				.findViewById(R.id.widget_my_pwd_edit_simple);

		oneTextView = (ImageView) contentView
				.findViewById(R.id.widget_my_pwd_one_img);
		twoTextView = (ImageView) contentView
				.findViewById(R.id.widget_my_pwd_two_img);
		fourTextView = (ImageView) contentView
				.findViewById(R.id.widget_my_pwd_four_img);
		fiveTextView = (ImageView) contentView
				.findViewById(R.id.widget_my_pwd_five_img);
		threeTextView = (ImageView) contentView
				.findViewById(R.id.widget_my_pwd_three_img);
		sixTextView = (ImageView) contentView
				.findViewById(R.id.widget_my_pwd_six_img);

		LayoutParams lParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		if (mEditText != null) {
			mEditText.addTextChangedListener(mTextWatcher);
			mEditText.setOnKeyListener(keyListener);
		}

		// The array, not the order of the lookups above, fixes which dot belongs to which
		// position.
		tvList = new ImageView[] { oneTextView, twoTextView, threeTextView,
				fourTextView, fiveTextView, sixTextView };

		addView(contentView, lParams);
	}

	/**
	 * Runs after every single append, so count is at least one and indexing count - 1 stays in
	 * range; with "12" stored it shows tvList[1], and at six characters the completion listener
	 * gets the full string.
	 */
	private void setTextValue() {
		String number = builder.toString();
		int count = number.length();
		if (count <= 6) {
			tvList[count - 1].setVisibility(View.VISIBLE);
		}

		if (count == 6 && mListener != null) {
			mListener.onNumCompleted(number);
		}
	}

	/**
	 * 删除
	 */
	public void delTextValue() {
		// Removes the last character and hides its dot: with "123" stored, count is 3, so index 2
		// is deleted and tvList[2] hidden. The change listener fires only when a six-character
		// value is shortened, and it receives the string read before the delete.
		String number = builder.toString();
		int count = number.length();

		// Nothing is stored, so return before tvList[count - 1] would index -1.
		if (count == 0) {
			return;
		}
		if (count > 0 && count <= 6) {
			builder.delete(count - 1, count);
		}

		tvList[count - 1].setVisibility(View.INVISIBLE);

		if (count == 6 && cListener != null) {
			cListener.onNumChanged(number);
		}
	}

	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Each append is followed by clearing the field. That clear re-enters this method with
			// empty text, and this check stops it there. Digits are taken one at a time, as long as
			// fewer than six are held; the rest is cleared, but it is not stored.
			if (s.toString().length() != 0) {
				for (int i = 0; i < s.length() && builder.length() < 6; i++) {
					builder.append(s.charAt(i));
					setTextValue();
				}
				s.delete(0, s.length());
			}
		}
	};

	OnKeyListener keyListener = new OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// True only for a released delete key, which consumes it; other keys, and the press of
			// delete, stay with the EditText.
			boolean pressed = false;
			/**
			 * 侦听删除键抬起事件
			 */
			if (keyCode == KeyEvent.KEYCODE_DEL
					&& event.getAction() == KeyEvent.ACTION_UP) {
				delTextValue();
				pressed = true;
			}
			return pressed;
		}
	};

	public void setSecurityEditCompleListener(
			SecurityEditCompleListener mListener) {
		this.mListener = mListener;
	}

	public void setSecurityEditChangedListener(
			SecurityEditChangedListener cListener) {
		this.cListener = cListener;
	}

	/** 输入监听器 **/
	public interface SecurityEditCompleListener {
		public void onNumCompleted(String number);
	}

	public interface SecurityEditChangedListener {
		public void onNumChanged(String number);
	}

	/**
	 * 清空输入
	 */
	public void clearSecurityEdit() {
		// builder is emptied of every digit it holds, and every dot is hidden.
		if (builder != null) {
			builder.delete(0, builder.length());
		}
		for (ImageView v : tvList) {
			v.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 获取编辑框
	 */
	public EditText getSecurityEdit() {
		// Text written into this field goes through the watcher above and ends up in builder, not
		// in the field.
		return mEditText;
	}

	/**
	 * 获取当前输入的值
	 */
	public String getText() {
		// Read from builder because the EditText is emptied after every change.
		return builder.toString();
	}
}
