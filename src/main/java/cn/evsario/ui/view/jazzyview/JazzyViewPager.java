/*
 * Adds three things to ViewPager: a switch that turns swipe paging on or off, an optional
 * cross-fade, and a callback reporting each page's selection progress. The fade and the callback
 * both run from onPageScrolled. The adapter has to register each page object through
 * setObjectForPosition, so that the fade can map a position back to its child view via
 * isViewFromObject. During a drag the callback receives the left page and, when it exists, the
 * right page, and their two values always add up to 1.
 */
package cn.evsario.ui.view.jazzyview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;

/**
 * 带切换效果的 ViewPager：可关闭手势翻页、可淡入淡出相邻页，
 * 滑动时通过 SlideCallback 报告每一页的选中程度（0~1），用于底部 tab 图标渐变。
 */
public class JazzyViewPager extends ViewPager {

	/**
	 * 页面切换效果
	 */
	public enum TransitionEffect {
		Standard
	}

	/**
	 * 滑动回调：position 页的选中程度 positionOffset（1 为完全选中，0 为未选中）
	 */
	public interface SlideCallback {
		void callBack(int position, float positionOffset);
	}

	private TransitionEffect mEffect = TransitionEffect.Standard;

	private boolean mFadeEnabled = false;

	/**
	 * When false, both touch overrides return false and swipes are ignored; programmatic page
	 * changes are not blocked here.
	 */
	private boolean mEnabled = true;

	private SlideCallback mSlideCallback;

	/**
	 * Maps a position to its adapter object; filled by setObjectForPosition, and a later call for
	 * the same position overwrites the entry.
	 */
	private final HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context) {
		super(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
	}

	/**
	 * 是否允许手势翻页
	 */
	public void setPagingEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public void setSlideCallBack(SlideCallback callback) {
		mSlideCallback = callback;
	}

	/**
	 * 记录 position 页对应的适配器对象（在适配器 instantiateItem 中调用）
	 */
	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(Integer.valueOf(position), obj);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The flag is checked first, so super is never asked to intercept while paging is off.
		return mEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mEnabled && super.onTouchEvent(ev);
	}

	@Override
	protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		PagerAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();

		if (mFadeEnabled) {
			View left = findViewFromObject(position);
			View right = findViewFromObject(position + 1);
			if (left != null) {
				// Example: at offset 0.25 the left page is drawn at alpha 0.75 and the right page
				// at alpha 0.25.
				left.setAlpha(1 - positionOffset);
			}
			if (right != null) {
				right.setAlpha(positionOffset);
			}
		}

		// position < count skips the callback when there is no adapter (count 0); the right page
		// is reported only when position + 1 is a real page.
		if (mSlideCallback != null && position < count) {
			// The left page gets 1 - offset and the right page gets offset, e.g. 0.7 and 0.3 at
			// offset 0.3.
			mSlideCallback.callBack(position, 1 - positionOffset);
			if (position + 1 < count) {
				mSlideCallback.callBack(position + 1, positionOffset);
			}
		}
		// Called last, so the fade and callback run before ViewPager's own scroll handling and its
		// page-change listeners.
		super.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	private View findViewFromObject(int position) {
		Object o = mObjs.get(Integer.valueOf(position));
		if (o == null || getAdapter() == null) {
			return null;
		}
		// Linear scan over the attached children; returns null when that page is not currently
		// laid out.
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (getAdapter().isViewFromObject(v, o)) {
				return v;
			}
		}
		return null;
	}
}
