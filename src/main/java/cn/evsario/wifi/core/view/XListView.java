/*
 * ListView with pull-to-refresh at the top and load-more at the bottom. The touch handler turns
 * downward drags at the top of the list into growth of an XListViewHeader, damped by a fixed
 * factor. On release it either starts a refresh or has a Scroller animate the header back, and
 * computeScroll applies each animated height. A footer text view, added when the adapter is first
 * set, starts load-more on click or when scrolling stops at the last row. Callers end each
 * operation with stopRefresh or stopLoadMore, which clear the busy flags that block repeated
 * requests.
 */
package cn.evsario.wifi.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView：顶部为 XListViewHeader，底部为"加载更多"的Footer
 */
public class XListView extends ListView {

	/**
	 * Duration in milliseconds of the header's spring-back animation.
	 */
	private final static int SCROLL_DURATION = 400; // 回弹时间
	/**
	 * Each drag distance is divided by this, so a 90-pixel finger move adds 50 pixels of header
	 * height.
	 */
	private final static float OFFSET_RADIO = 1.8f; // 下拉阻尼

	/**
	 * Raw Y of the previous touch event; -1 means no gesture is in progress, and any action other
	 * than down or move sets it back.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	private IXListViewListener mListViewListener;

	// Header
	private XListViewHeader mHeaderView;
	/**
	 * Measured once in initWithContext from the header's first child, using unspecified specs.
	 */
	private int mHeaderViewHeight; // 超过该高度松手即刷新
	private boolean mPullRefreshing = false;
	private String mRefreshTime; // 上次刷新时间（Header布局中没有显示时间的控件）

	// Footer
	private LinearLayout mFooterView;
	private TextView mFooterHintView;
	private boolean mEnablePullLoad;
	/**
	 * Set by startLoadMore and cleared by stopLoadMore or by re-enabling; while it is set, further
	 * load-more triggers are ignored.
	 */
	private boolean mPullLoading;
	/**
	 * Keeps a second setAdapter call from adding the footer again.
	 */
	private boolean mIsFooterReady = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context);

		mHeaderView = new XListViewHeader(context);
		// Measuring the inner content with unspecified specs gives its natural height, whatever
		// size the header wrapper currently has.
		View headerContent = mHeaderView.getChildAt(0);
		headerContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderViewHeight = headerContent.getMeasuredHeight();
		addHeaderView(mHeaderView);

		mFooterView = new LinearLayout(context);
		mFooterHintView = new TextView(context);
		// 10 dp turned into pixels, e.g. 30 px at density 3.
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		mFooterHintView.setPadding(0, padding, 0, padding);
		mFooterHintView.setGravity(Gravity.CENTER);
		mFooterHintView.setText("查看更多");
		mFooterView.addView(mFooterHintView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Hidden until setPullLoadEnable(true), so a list without load-more shows no footer text.
		mFooterHintView.setVisibility(View.GONE);

		// Installed through super, and onScroll is forwarded to the IXListViewListener on every
		// scroll callback.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚动到底部（Footer可见）时加载更多
				if (scrollState == SCROLL_STATE_IDLE
						&& getLastVisiblePosition() == getCount() - 1) {
					startLoadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (mListViewListener != null) {
					mListViewListener.onScroll();
				}
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Footer 必须是最后一个，所以在设置Adapter时才加入
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 开启/关闭上拉加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterHintView.setVisibility(View.GONE);
			mFooterHintView.setOnClickListener(null);
		} else {
			// Re-enabling drops any unfinished load state so the next trigger is accepted.
			mPullLoading = false;
			mFooterHintView.setText("查看更多");
			mFooterHintView.setVisibility(View.VISIBLE);
			mFooterHintView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * 停止刷新，Header回弹
	 */
	public void stopRefresh() {
		// Only a header that is refreshing is animated back, but it is put back to the normal
		// state in either case.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			resetHeaderHeight();
		}
		mHeaderView.setState(XListViewHeader.STATE_NORMAL);
	}

	/**
	 * 停止加载更多
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterHintView.setText("查看更多");
		}
	}

	/**
	 * 设置最后刷新时间
	 */
	public void setRefreshTime(String time) {
		mRefreshTime = time;
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterHintView.setText("正在加载…");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void updateHeaderHeight(float delta) {
		// Adds the damped delta to the visible height; a negative delta from dragging back up
		// shrinks the header.
		mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());
		if (!mPullRefreshing) {
			// Past the measured height the header shows its release-to-refresh state; during a
			// refresh its state is left alone.
			if (mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
				mHeaderView.setState(XListViewHeader.STATE_READY);
			} else {
				mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			}
		}
		setSelection(0); // 保持在顶部
	}

	/**
	 * Header回弹：刷新中回到完整高度，否则收起
	 */
	private void resetHeaderHeight() {
		// Visible height 0 needs no animation, and while refreshing a header at or below full
		// height stays as it is.
		int height = mHeaderView.getVisiableHeight();
		if (height == 0) {
			return;
		}
		if (mPullRefreshing && height <= mHeaderViewHeight) {
			return;
		}
		// Example: refreshing at height 180 with a header height of 120 animates from 180 by -60
		// down to 120; when not refreshing it animates from 180 by -180 down to 0.
		int finalHeight = mPullRefreshing ? mHeaderViewHeight : 0;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		// invalidate leads to computeScroll, which applies each Scroller step to the header.
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds the last Y when a move arrives without a preceding down event.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Acts only at the top of the list: a downward drag opens the header, and once it is
			// partly open upward drags shrink it too.
			if (getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
				// 在顶部继续下拉，拉出Header
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			}
			break;
		// Up, cancel and any other action end the gesture.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// 下拉超过Header高度，松手刷新
				if (!mPullRefreshing && mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			break;
		}
		// Every event is still passed to ListView, so normal scrolling and item clicks keep
		// working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// While the Scroller runs, each frame sets the header height to the animated Y and asks
		// for another frame.
		if (mScroller.computeScrollOffset()) {
			mHeaderView.setVisiableHeight(mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	/**
	 * 刷新、加载更多的回调
	 */
	public interface IXListViewListener {
		void onScroll();

		/**
		 * Called once per release beyond the header height; the listener must call stopRefresh
		 * when done.
		 */
		void onRefresh();

		/**
		 * Called only when load-more is enabled and no load is running; the listener must end it
		 * with stopLoadMore.
		 */
		void onLoadMore();
	}
}
