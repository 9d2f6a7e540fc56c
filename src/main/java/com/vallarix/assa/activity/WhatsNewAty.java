/*
 * Intro pager made of three inflated pages, kept in a list and served by an inline PagerAdapter
 * that adds and removes those same view objects. The activity registers itself with
 * SysApplication, so the app-wide exit closes it too. startMain, bound from a layout button, opens
 * MainAty and finishes this page so that back does not return to it.
 */
package com.vallarix.assa.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.vallarix.assa.R;
import com.vallarix.assa.utils.ComUtil;

import java.util.ArrayList;

/**
 * 新版本第一次打开时的介绍页，最后一页进入首页
 */
public class WhatsNewAty extends Activity {

	private final ArrayList<View> pages = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whatsnew_viewpager);
		SysApplication.getInstance().addActivity(this);

		pages.add(View.inflate(this, R.layout.whats1, null));
		pages.add(View.inflate(this, R.layout.whats2, null));
		pages.add(View.inflate(this, R.layout.whats3, null));

		ViewPager viewPager = (ViewPager) findViewById(R.id.whatsnew_viewpager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key, so an identity
				// comparison matches each view to its page.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The same view objects are reused on every scroll. destroyItem must remove a view
				// before it is added again, because a view can have only one parent.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	/**
	 * 立即体验：进入首页
	 */
	public void startMain(View v) {
		ComUtil.getInstance().startAty(this, MainAty.class);
		finish();
	}
}
