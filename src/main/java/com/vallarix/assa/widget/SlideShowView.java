/*
 * Shows banner ads as a carousel. load takes a JSONArray of ad objects and, for each one, builds a
 * full-size ImageView loaded through ImageLoader and one dot in the indicator row, then installs a
 * fresh SlidePagerAdapter over those views. The adapter hands the prebuilt ImageViews to the
 * ViewPager instead of creating pages, and the page-change listener set in the constructor keeps
 * the dots in step by calling showDot with the selected index. imageViews and dotViews are
 * parallel lists in which index i belongs to ad i.
 */
package com.vallarix.assa.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vallarix.assa.R;
import com.vallarix.assa.activity.BrowserAty;
import com.vallarix.assa.utils.ComUtil;
import com.vallarix.assa.utils.Convert;
import com.vallarix.assa.utils.cache.ImageLoader;
import com.vallarix.assa.utils.json.JSONArray;
import com.vallarix.assa.utils.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片广告轮播：每页一张图（imageUrl：网址或图片文件名），点击打开其链接（linkUrl），底部圆点指示当前页
 */
public class SlideShowView extends FrameLayout {

	private ViewPager viewPager;
	private LinearLayout dotLayout;
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private List<ImageView> dotViews = new ArrayList<ImageView>();

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.widget_slideshow, this);
		viewPager = (ViewPager) findViewById(R.id.widget_slideshow_vp);
		dotLayout = (LinearLayout) findViewById(R.id.widget_slideshow_layout);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
	}

	/**
	 * 加载图片广告
	 */
	public void load(JSONArray ads) {
		// Clearing both lists and the dot row lets load be called again with a new array without
		// leftover pages or dots.
		imageViews.clear();
		dotViews.clear();
		dotLayout.removeAllViews();
		// 8dp in pixels, e.g. 16px at density 2.0; each dot also gets half that as left and right
		// margin, so dot centres are 2 * dotSize (32px) apart.
		int dotSize = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < ads.length(); i++) {
			JSONObject ad = ads.getJSONObject(i);
			// The click handler below opens a browser only when this is non-null and non-empty, so
			// an ad without linkUrl is a plain image.
			final String linkUrl = Convert.ToString(ad.get("linkUrl"));

			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// The cast requires the view to have an Activity as its context; imageUrl may be a
			// full URL or a server file name, which ImageLoader resolves.
			ImageLoader.getInstance().load((Activity) getContext(), Convert.ToString(ad.get("imageUrl")), imageView);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (linkUrl != null && linkUrl.length() > 0) {
						Bundle bundle = new Bundle();
						bundle.putString("url", linkUrl);
						bundle.putString("title", "");
						ComUtil.getInstance().startAty(getContext(), BrowserAty.class, bundle);
					}
				}
			});
			imageViews.add(imageView);

			ImageView dot = new ImageView(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
			lp.setMargins(dotSize / 2, 0, dotSize / 2, 0);
			dotLayout.addView(dot, lp);
			dotViews.add(dot);
		}
		// 只有一张图时不显示圆点
		dotLayout.setVisibility(imageViews.size() > 1 ? View.VISIBLE : View.GONE);
		// Installing a new adapter makes the pager drop the old pages and start again at page 0,
		// which showDot(0) then mirrors in the dots.
		viewPager.setAdapter(new SlidePagerAdapter());
		showDot(0);
	}

	private void showDot(int position) {
		for (int i = 0; i < dotViews.size(); i++) {
			// Exactly one dot, the one at position, shows page_now and every other shows page;
			// with an empty array there are no dots and nothing changes.
			dotViews.get(i).setImageResource(i == position ? R.drawable.page_now : R.drawable.page);
		}
	}

	class SlidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// One page per ad; with zero ads the pager shows nothing.
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are the prebuilt ImageViews, so destroyItem must have removed a view before
			// its position is instantiated again, because a View can have only one parent.
			View view = imageViews.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
