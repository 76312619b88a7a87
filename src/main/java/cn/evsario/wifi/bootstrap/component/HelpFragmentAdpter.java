/*
 * Pager adapter that builds one HelpFragment per image resource up front, each given the same
 * isFirst flag. getItem returns these prebuilt fragments by position, and getCount is the number
 * of images.
 */
package cn.evsario.wifi.bootstrap.component;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助动态界面
 */
public class HelpFragmentAdpter extends FragmentPagerAdapter {

	private List<HelpFragment> helpFragmentList = new ArrayList<HelpFragment>();

	public HelpFragmentAdpter(Context context, FragmentManager fm,int[] imgsSrc,boolean isFirst) {
		super(fm);
		// An empty array gives an adapter with zero pages.
		for (int imgSrc : imgsSrc) {
			HelpFragment fra = new HelpFragment();
			fra.setImgSrc(imgSrc);
			fra.setFirst(isFirst);
			helpFragmentList.add(fra);
		}

	}

	@Override
	public Fragment getItem(int position) {

		return helpFragmentList.get(position);
	}

	@Override
	public int getCount() {
		return helpFragmentList.size();
	}
}
