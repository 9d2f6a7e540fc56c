/*
 * Pages through the last size days, with the final page labelled today and earlier pages dated
 * backwards from it. Ten pedometer_pager views are inflated up front, and position p always uses
 * pages[p % 2][p % 5]. instantiateItem sets that view's date text and arrows, then adds it to the
 * ViewPager, and destroyItem removes the same slot. AllPages records which view each position last
 * used.
 */
package com.vallarix.assa.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.vallarix.assa.R;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class PedometerPagerAdapter extends PagerAdapter {
	private int size; //total size
	private LayoutInflater mLi;
	private View[][] pages;
	private int[] pagesArray;
	
	private Format dateFormat;
	
	public View[] AllPages;
	
	public PedometerPagerAdapter(Context ctx, int size){
		mLi = LayoutInflater.from(ctx);
		this.size = size;
		pagesArray = new int[]{R.layout.pedometer_pager, R.layout.pedometer_pager, R.layout.pedometer_pager, 
				R.layout.pedometer_pager, R.layout.pedometer_pager};
		// Two rows of five mean a view repeats only every 10 positions: 7 and 17 both use
		// pages[1][2], while 7 and 12 use pages[1][2] and pages[0][2].
		pages = new View[2][];
		pages[0] = new View[pagesArray.length]; 
		pages[1] = new View[pagesArray.length];
	
		for(int i=0;i<pages.length;i++){
			for(int j=0;j<pages[i].length;j++){
				pages[i][j] = mLi.inflate(pagesArray[j], null);
			}
		}		
		
		AllPages = new View[size];
		// Records the last page before the pager asks for it; size must be at least 1, or the
		// index is -1.
		AllPages[size-1] = pages[(size-1)%2][(size-1)%pagesArray.length];
	}
	
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public int getCount() {
		return size;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		int pagesi = position%2;
		int pagesj = position%pagesArray.length;
		if(pagesArray.length == 1) {
			((ViewPager)container).removeView(pages[pagesi][0]);
		}else{
		    ((ViewPager)container).removeView(pages[pagesi][pagesj]);
		}
	}

	@Override
	public Object instantiateItem(View container, int position) {				
		int pagesi = position%2;
		int pagesj = position%pagesArray.length;		
		//把view实例保存
		AllPages[position] = pages[pagesi][pagesj];
		//根据实际日期设置日期文字
		TextView dateView = (TextView)AllPages[position].findViewById(R.id.pedometer_date_txt);
		if(dateFormat==null){
			// Created once and reused for later pages.
			dateFormat = new SimpleDateFormat("MM月dd日",Locale.CHINA);
		}
		Calendar calendar = Calendar.getInstance();
		// Offsets today by position - size + 1 days: with size 30, position 27 is two days ago.
		calendar.add(Calendar.DATE, position-size+1);
		//最后一页是今天
		if(position == size-1){
			dateView.setText("今天");
		}else{
			dateView.setText(dateFormat.format(calendar.getTime()));
		}
		//箭头显隐
		View preArrow = AllPages[position].findViewById(R.id.pedometer_pre_arrow);
		View nextArrow = AllPages[position].findViewById(R.id.pedometer_next_arrow);
		//翻到第一页不显示前翻箭头
		if(position == 0){
			preArrow.setVisibility(View.GONE);
		}else{
			preArrow.setVisibility(View.VISIBLE);
		}
		//翻到最后一页不显示后翻箭头
		if(position == size-1){
			nextArrow.setVisibility(View.GONE);
		}else{
			nextArrow.setVisibility(View.VISIBLE);
		}
		
		View v = null;
		if(pagesArray.length == 1) {
			v = pages[pagesi][0];
		}else{
		    ((ViewPager)container).addView(pages[pagesi][pagesj], 0);
		    v = pages[pagesi][pagesj];
		}
		return v;
	}

}
