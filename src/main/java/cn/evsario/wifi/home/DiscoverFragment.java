/*
 * Discover screen: one tab view per news category goes into a horizontal tab strip, above a
 * ViewPager whose pages are NewsListFragment instances, each given its category as the "type"
 * argument. Tapping a tab moves the pager, and selecting a page scrolls the strip and posts an RPC
 * event asking NewsListFragment to load that category. An RPCRequestEvent addressed to this
 * fragment's class name requests the same load for the current page. The two arrays are read by
 * index in parallel.
 */
package cn.evsario.wifi.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evsario.core.component.BaseFragment;
import cn.evsario.core.model.RPCRequestEvent;
import cn.evsario.wifi.R;
import cn.evsario.wifi.discover.NewsListFragment;
import cn.evsario.wifi.discover.TabHorizontalScrollView;

import de.greenrobot.event.EventBus;

import java.util.Arrays;

/**
 * 发现：顶部为新闻分类的标签栏，下面每个分类一页新闻列表
 */
public class DiscoverFragment extends BaseFragment {

	private static final String TAG = DiscoverFragment.class.getSimpleName();
	// 新闻分类的标题和类型（类型作为 get_news_list 的 appId）
	private static final String[] NEWS_TITLES = {"头条", "社会", "国内", "国际", "娱乐", "体育", "科技", "财经"};
	/**
	 * getCount uses this array's length while the tab labels come from NEWS_TITLES, so both arrays
	 * must keep the same length and order, or tabs and pages no longer match.
	 */
	private static final String[] NEWS_TYPES = {"top", "shehui", "guonei", "guoji", "yule", "tiyu", "keji", "caijing"};

	private TabHorizontalScrollView mTabScrollView;
	private ViewPager mPager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_discover, container, false);

		mTabScrollView = (TabHorizontalScrollView) view.findViewById(R.id.discover_tab_scroll);
		LinearLayout tabWidget = (LinearLayout) view.findViewById(R.id.discover_tab_widget);
		mPager = (ViewPager) view.findViewById(R.id.discover_pager);

		for (int i = 0; i < NEWS_TITLES.length; i++) {
			View tab = inflater.inflate(R.layout.discover_tab_item, tabWidget, false);
			((TextView) tab.findViewById(R.id.title)).setText(NEWS_TITLES[i]);
			// Copied into a final local so each click listener keeps its own index.
			final int position = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			tabWidget.addView(tab);
		}
		mTabScrollView.setTabWidget(tabWidget);
		// Highlights the first tab to match the pager's starting page 0.
		mTabScrollView.setCurrentTab(0);

		// The child fragment manager makes the pages belong to this fragment rather than to the
		// activity.
		mPager.setAdapter(new NewsPagerAdapter(getChildFragmentManager()));
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mTabScrollView.smoothScrollTo(position);
				loadNews(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		return view;
	}

	/**
	 * 切换到"发现"页时，让当前分类的新闻列表加载
	 */
	@Override
	public void onEvent(RPCRequestEvent event) {
		// mPager is null before onCreateView, so an early event is ignored; the receiver must
		// equal the simple class name held in TAG.
		if (TAG.equals(event.getReceiver()) && mPager != null) {
			loadNews(mPager.getCurrentItem());
		}
	}

	/**
	 * 通知对应分类的 NewsListFragment 加载新闻
	 */
	private void loadNews(int position) {
		// The event names NewsListFragment's simple class name, the method onPageSelected and a
		// single argument, the category string; position 1, for example, sends "shehui".
		EventBus.getDefault().post(new RPCRequestEvent(TAG, NewsListFragment.class.getSimpleName(),
				"onPageSelected", Arrays.asList(NEWS_TYPES[position])));
	}

	private class NewsPagerAdapter extends FragmentPagerAdapter {

		public NewsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only when no page exists yet for that position,
			// and putting the category in the arguments lets it survive fragment recreation.
			NewsListFragment fragment = new NewsListFragment();
			Bundle args = new Bundle();
			args.putString("type", NEWS_TYPES[position]);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return NEWS_TYPES.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return NEWS_TITLES[position];
		}
	}
}
