/*
 * A clickable settings row built from one inflated layout: icon, title, info text, arrow, a short
 * and a full divider line, and a loading view. The three-argument constructor reads every styled
 * attribute once to set images, colors, sizes, texts and visibilities, keeping only the info
 * prefix and suffix for later. While the loading view is visible, touches are swallowed and click
 * listeners are not installed. setInfoText wraps a raw value in the stored prefix and suffix;
 * getInfoText returns the shown text and getInfoValue the raw value.
 */
package com.vallarix.assa.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallarix.assa.R;

/**
 * 把你平常用于设置界面左边是标题，右边是按钮或者开关抽象出来，并提供了丰富的属性， 使我们能动态的去改变，而不再拘泥于固定的布局，十分方便<br/>
 * <b>右边箭头，左边标题，中间文字内容</b>
 */
@SuppressLint("NewApi")
public class NavButton extends RelativeLayout {

	/** 左边图 **/
	private ImageView iconImg;
	/** 标题 **/
	private TextView titleTxt;
	/** 右边箭头 **/
	private ImageView arrowImg;
	public View loadingLayout;
	public View lineTxt;
	public View fullLineTxt;
	private TextView infoTxt;
	private CharSequence preInfo;
	private CharSequence afterInfo;
	private String infoValue;
	private TypedArray mTypedArray;

	public NavButton(Context context) {
		this(context, null);
	}

	public NavButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Both shorter constructors end here, so every creation path inflates and reads the same
	 * attributes.
	 */
	public NavButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		/** 设置 **/
		inflater.inflate(R.layout.widget_navbutton, this); 
		setClickable(true);
		setFocusable(true);
		
		/** 添加样式 **/
		mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.NavButton);
		
		/** 判断是否显示图片与线 **/
		boolean isShowIcon = mTypedArray.getBoolean(R.styleable.NavButton_isShowIcon, true);
		boolean isShowLine = mTypedArray.getBoolean(R.styleable.NavButton_isShowLine, true);
		boolean isShowFullLine  = mTypedArray.getBoolean(R.styleable.NavButton_isShowFullLine, false);
		
		iconImg = (ImageView) findViewById(R.id.widget_navbutton_icon);
		lineTxt = findViewById(R.id.widget_navbutton_line);
		fullLineTxt = findViewById(R.id.widget_navbutton_full_line);
		
		// Without iconSrc the launcher icon is used; isShowIcon false then removes the icon from
		// the layout with GONE.
		iconImg.setImageResource(mTypedArray.getResourceId(R.styleable.NavButton_iconSrc, R.drawable.ic_launcher));
		if(!isShowIcon){ 
			iconImg.setVisibility(View.GONE);
		}
		
		if(!isShowLine){
			lineTxt.setVisibility(View.GONE);
		}
		
		// The full line wins over the short one, which becomes INVISIBLE and keeps its space. With
		// isShowLine false and isShowFullLine true, the short line is first GONE and ends
		// INVISIBLE.
		if(isShowFullLine){
			fullLineTxt.setVisibility(View.VISIBLE);
			lineTxt.setVisibility(View.INVISIBLE);
		}
		
		titleTxt = (TextView) findViewById(R.id.widget_navbutton_title);
		// 属性中的字号已是像素，未设置时为17sp
		float textSize17sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, getResources().getDisplayMetrics());
		titleTxt.setTextColor(mTypedArray.getColor(R.styleable.NavButton_titleTextColor, Color.rgb(40, 40, 40)));
		titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTypedArray.getDimension(R.styleable.NavButton_titleTextSize, textSize17sp));
		titleTxt.setText(mTypedArray.getText(R.styleable.NavButton_titleText));
		
		arrowImg = (ImageView) findViewById(R.id.widget_navbutton_arrow);
		arrowImg.setImageResource(mTypedArray.getResourceId(R.styleable.NavButton_arrowSrc, R.drawable.comm_arrow));
		boolean isShowArrow = mTypedArray.getBoolean(R.styleable.NavButton_isShowArrow, true);
		if(!isShowArrow){
			// The arrow is hidden with INVISIBLE, so its space remains, unlike the icon, which
			// uses GONE.
			arrowImg.setVisibility(View.INVISIBLE);
		}
		
		infoTxt = (TextView) findViewById(R.id.widget_navbutton_info);
		infoTxt.setTextColor(mTypedArray.getColor(R.styleable.NavButton_infoTextColor, Color.rgb(80, 80, 80)));
		infoTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTypedArray.getDimension(R.styleable.NavButton_titleTextSize, textSize17sp));
		infoTxt.setText(mTypedArray.getText(R.styleable.NavButton_infoText));
		
		loadingLayout = findViewById(R.id.widget_navbutton_loading);
		// Both stay null when the attributes are absent; setInfoText swaps in empty text before
		// using them.
		preInfo =  mTypedArray.getText(R.styleable.NavButton_preInfoText);
		afterInfo = mTypedArray.getText(R.styleable.NavButton_afterInfoText);
		
		//回收
		mTypedArray.recycle();
	}
	
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning true without dispatching means neither the children nor this view's own click
		// handling see the touch while loading is shown.
		if(loadingLayout!=null && loadingLayout.getVisibility()==View.VISIBLE){
			return true;
		} 
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		// A listener passed while loading is visible is not stored, so any earlier listener stays
		// in effect.
		if(loadingLayout==null || loadingLayout.getVisibility()!=View.VISIBLE){
			super.setOnClickListener(l);
		}
	}

	public void setIconImgResource(int resourceID) {
		iconImg.setImageResource(resourceID);
	}

	public void setInfoText(String text) {
		if(preInfo==null){
			preInfo = "";
		}
		
		if(afterInfo==null){
			afterInfo = "";
		}
		infoValue = text;
		// With prefix "(" and suffix ")", setInfoText("5") shows "(5)"; getInfoText then returns
		// "(5)" and getInfoValue returns "5".
		infoTxt.setText(preInfo + text +  afterInfo);
	}
	
	public String getInfoText() { 
		return infoTxt.getText().toString();
	}
	
	public String getInfoValue(){
		// Null until setInfoText is called; the infoText attribute sets only the shown text.
		return infoValue;
	}

	public void setTitleText(String text) { 
		titleTxt.setText(text);
	}
}
