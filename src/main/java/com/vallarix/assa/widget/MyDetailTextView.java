/*
 * Shows one title/content row. The constructor inflates widget_my_detail_textview into this
 * layout, finds its two TextViews and fills them from the titleText and contentText XML
 * attributes. Afterwards the setText overloads replace the texts and getText reads back only the
 * content.
 */
package com.vallarix.assa.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallarix.assa.R;

/**
 * 详情中的一行：左边标题，右边内容<br/>
 * 属性titleText、contentText给出初始文字
 */
public class MyDetailTextView extends LinearLayout {

	/** 标题 **/
	private TextView titleTxt;
	/** 内容 **/
	private TextView contentTxt;

	/**
	 * Only this constructor exists, so the view can be created from XML but not with new
	 * MyDetailTextView(context).
	 */
	public MyDetailTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.widget_my_detail_textview, this);
		titleTxt = (TextView) findViewById(R.id.widget_my_dt_title_txt);
		contentTxt = (TextView) findViewById(R.id.widget_my_dt_content_txt);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyDetailTextView);
		// An attribute left out of the XML gives null, which TextView shows as empty text.
		titleTxt.setText(a.getText(R.styleable.MyDetailTextView_titleText));
		contentTxt.setText(a.getText(R.styleable.MyDetailTextView_contentText));
		// recycle returns the TypedArray to the system pool; it must not be read afterwards.
		a.recycle();
	}

	/**
	 * 设置内容
	 */
	public void setText(String content) {
		contentTxt.setText(content);
	}

	/**
	 * 设置标题与内容
	 */
	public void setText(String title, String content) {
		titleTxt.setText(title);
		contentTxt.setText(content);
	}

	/**
	 * 获取内容
	 */
	public String getText() {
		return contentTxt.getText().toString();
	}
}
