/*
 * Extends ListView with pull-to-refresh and load-more. onTouchEvent turns downward drags at the
 * top of the list into height changes of the header view; on release it either starts a refresh,
 * leaving the header at full height and calling onRefresh, or collapses the header. The footer
 * starts loading when tapped or when scrolling stops with the last row visible. mPullRefreshing
 * and mPullLoading mark work in progress, stop each other from starting, and stay set until the
 * owner calls stopRefresh or stopLoadMore.
 */
package com.vallarix.assa.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallarix.assa.R;

/**
 * 下拉刷新、点击或滑到底部加载更多的ListView<br/>
 * 头部作为第一个HeaderView加入，所以列表项的position比数据下标大1
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** 下拉距离与头部显示高度之比 **/
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListViewListener;
	/**
	 * Raw Y of the previous touch event; -1 means no gesture is being tracked yet.
	 */
	private float mLastY = -1;

	/** 头部：外层高度随下拉变化 **/
	private View mHeaderView;
	private View mHeaderContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/** 头部内容的完整高度 **/
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	/** 底部 **/
	private View mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		// The full header height is fixed at 60dp in pixels, e.g. 120px at density 2.0; a drag
		// must open the header beyond it to trigger a refresh.
		mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		LinearLayout headerWrap = new LinearLayout(context);
		mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
		// The header starts at height 0 inside an extra LinearLayout, so its LayoutParams are
		// LinearLayout.LayoutParams, which setHeaderHeight casts to; raising that height is what
		// reveals it.
		headerWrap.addView(mHeaderView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// 头部与底部不可选，点击它们不会触发OnItemClickListener
		addHeaderView(headerWrap, null, false);

		View footerView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = footerView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = (ProgressBar) footerView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Only the footer content is hidden, not the footer view, so the footer row always stays
		// in the list and getCount always counts it.
		mFooterContent.setVisibility(View.GONE);
		addFooterView(footerView, null, false);

		// A later setOnScrollListener call replaces this registration, and with it the
		// scroll-triggered load-more.
		super.setOnScrollListener(this);
	}

	/**
	 * 是否允许下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// The header view itself stays in the list; only its content is hidden.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 是否允许加载更多，不允许时隐藏底部
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling also clears a load in progress and resets the footer to its idle text.
			mPullLoading = false;
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText("查看更多");
			mFooterContent.setVisibility(View.VISIBLE);
		} else {
			mFooterContent.setVisibility(View.GONE);
		}
	}

	/**
	 * 刷新结束，收起头部
	 */
	public void stopRefresh() {
		// Acts only while a refresh is running, so repeated calls change nothing; the header
		// collapses at once, without animation.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(false);
			setHeaderHeight(0);
		}
	}

	/**
	 * 加载更多结束
	 */
	public void stopLoadMore() {
		// Like stopRefresh, acts only while loading; the footer stays visible with its idle text.
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText("查看更多");
		}
	}

	/**
	 * 设置上次刷新时间
	 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private int getHeaderHeight() {
		// Reads the height the drag code sets in the layout params, not the measured height.
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderView.getLayoutParams();
		// Negative heights are clamped to 0, e.g. when the finger moves back up past where the
		// pull started.
		lp.height = Math.max(height, 0);
		mHeaderView.setLayoutParams(lp);
	}

	/**
	 * 头部文字：ready为true时提示松开刷新
	 */
	private void setHeaderState(boolean ready) {
		// Also restores the arrow and hides the progress bar, so the same call serves during a
		// drag and when a refresh ends.
		mHeaderArrow.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderArrow.setRotation(ready ? 180 : 0);
		mHeaderHint.setText(ready ? "松开刷新数据" : "下拉刷新");
	}

	private void startLoadMore() {
		// Refuses while disabled, already loading or refreshing, so onLoadMore runs once until
		// stopLoadMore or setPullLoadEnable(true) clears mPullLoading.
		if (mEnablePullLoad && !mPullLoading && !mPullRefreshing) {
			mPullLoading = true;
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterHint.setText("正在加载...");
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 按下可能落在底部等子View上，这时从第一次移动算起
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The delta is measured from the previous event, not from the down point, so the
			// header grows by each step's movement.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The pull applies only while the first row (the header) is visible and either the
			// header is already open or the finger moves down; e.g. a 90px move down adds 90 / 1.8
			// = 50px of header.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
				// Switches to the release-to-refresh state once the open height passes
				// mHeaderHeight, e.g. above 120px at density 2.0.
				setHeaderState(getHeaderHeight() > mHeaderHeight);
				// setSelection(0) keeps the list at its top while the header grows, and returning
				// true consumes the move so the list does not also scroll.
				setSelection(0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Reset so the next gesture starts tracking afresh.
			mLastY = -1;
			if (getHeaderHeight() > 0 && !mPullRefreshing) {
				// Only a real finger lift past the full height refreshes; ACTION_CANCEL, or a
				// release below that height, collapses the header.
				if (mEnablePullRefresh && getHeaderHeight() > mHeaderHeight
						&& ev.getAction() == MotionEvent.ACTION_UP) {
					mPullRefreshing = true;
					mHeaderArrow.setVisibility(View.GONE);
					mHeaderProgress.setVisibility(View.VISIBLE);
					mHeaderHint.setText("正在加载...");
					// The header stays at exactly its full height while refreshing, until
					// stopRefresh collapses it.
					setHeaderHeight(mHeaderHeight);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑到底部停下时加载更多
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * 刷新与加载更多的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
