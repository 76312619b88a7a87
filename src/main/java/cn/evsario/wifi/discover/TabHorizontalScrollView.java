/*
 * Horizontal strip of tabs whose children live in a LinearLayout handed over by setTabWidget,
 * which must be called before any selection or scroll. Selection is kept in mSelectedTab and shown
 * by the selected state, a title colour and a visible underline. smoothScrollTo centres a tab and
 * then selects it.
 */
package cn.evsario.wifi.discover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evsario.wifi.R;

public class TabHorizontalScrollView extends HorizontalScrollView {
	LinearLayout mTabWidget;

	public TabHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * -1 means no tab is selected yet, so the first selection has nothing to restyle.
	 */
	private int mSelectedTab = -1;
	public void setCurrentTab(int index) {
		// Out-of-range and repeated indices are ignored.
		if (index < 0 || index >= mTabWidget.getChildCount()) {
			return;
		}
		if (index == mSelectedTab) {
			return;
		}
		if (mSelectedTab != -1) {
			mTabWidget.getChildAt(mSelectedTab).setSelected(
					false);
			((TextView)mTabWidget.getChildAt(mSelectedTab).findViewById(R.id.title)).setTextColor(getContext().getResources().getColor(R.color.wpainfo_gray3));
			mTabWidget.getChildAt(mSelectedTab).findViewById(R.id.tab_line).setVisibility(View.GONE);
		}
		mSelectedTab = index;
		mTabWidget.getChildAt(mSelectedTab).setSelected(true);
		((TextView)mTabWidget.getChildAt(mSelectedTab).findViewById(R.id.title)).setTextColor(getContext().getResources().getColor(R.color.shallow_green_byte));
		mTabWidget.getChildAt(mSelectedTab).findViewById(R.id.tab_line).setVisibility(View.VISIBLE);
	}

	public void smoothScrollTo(int index) {
		final View tabView = mTabWidget.getChildAt(index);
		// Centres the tab: left 300, tab width 100 and strip width 500 give 300 - (500 - 100) / 2
		// = 100. Near the start the result goes negative, and the scroll view clamps it to its
		// range.
		final int scrollPos = tabView.getLeft()
				- (getWidth() - tabView.getWidth()) / 2;

		smoothScrollTo(scrollPos, 0);
		setCurrentTab(index);
	}
	public void setTabWidget(LinearLayout mTabWidget) {
		this.mTabWidget = mTabWidget;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}
}
