/*
 * Guide screen that pages through three full-screen images with a row of indicator dots. initUI
 * builds the fragment adapter from imgsFirstSrc, creates one dot per image and marks the first dot
 * as current. onPageSelected then moves the filled dot and shows the login button only on the last
 * page. Tapping that button clears the first-run flag, which BootstrapActivity checks, and opens
 * the login screen.
 */
package cn.evsario.wifi.bootstrap.component;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.evsario.core.component.BaseActivity;
import cn.evsario.core.tool.WePiPrefs;
import cn.evsario.wifi.R;
import cn.evsario.wifi.account.component.LoginActivity;
import cn.evsario.wifi.account.utils.ConfigVariable;

import java.util.ArrayList;
import java.util.List;

/***
 * 引导界面
 * 
 * 
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	private HelpFragmentAdpter helpFragmentAdpter;

	// 底部的观察点
	private int count = 0;
	private ViewPager helpPage;
	private Button loginBtn;
	/**
	 * One dot per page, indexed the same as the pager positions.
	 */
	private List<ImageView> imageViewList = new ArrayList<ImageView>();
	// 辅助界面的大图片
	private static int[] imgsFirstSrc = {
			R.drawable.bg_guide1,
			R.drawable.bg_guide2,
			R.drawable.bg_guide3,
			};


	@SuppressLint("InlinedApi")
	@Override
	@SuppressWarnings("deprecation")
	public void initView() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must come before setContentView, as in any activity.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help);
		initUI();
	}

	/**
	 * 界面初始化
	 */
	private void initUI() {
		helpPage = (ViewPager) findViewById(R.id.imageviewPager);
		helpFragmentAdpter = new HelpFragmentAdpter(this,
				getSupportFragmentManager(), imgsFirstSrc, true);
		// count must be set before the dot loop and before onPageSelected runs.
		count = imgsFirstSrc.length;
		// 小点的容器
		LinearLayout buttomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		for (int i = 0; i < count; i++) {
			ImageView imageView = new ImageView(this);
			imageView.setAdjustViewBounds(true);
			if (i == 0) {
				imageView.setBackgroundColor(R.drawable.pic_shixinyuan);
			} else {
				imageView.setBackgroundColor(R.drawable.pic_yuan);
			}
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = 5;
			layoutParams.rightMargin = 5;
			buttomLayout.addView(imageView, layoutParams);
			imageViewList.add(imageView);
		}
		buttomLayout.setVisibility(View.VISIBLE);
		helpPage.setAdapter(helpFragmentAdpter);
		helpPage.setOnPageChangeListener(this);
		loginBtn = (Button) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(this);
		helpPage.setCurrentItem(0);
		// Sets the dot drawables as background resources so the first dot shows as current,
		// matching setCurrentItem(0).
		for (int i = 0; i < imageViewList.size(); i++) {
			ImageView imageView = imageViewList.get(i);
			if (i == 0) {
				imageView.setBackgroundResource(R.drawable.pic_shixinyuan);
			} else {
				imageView.setBackgroundResource(R.drawable.pic_yuan);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Example: with three images count is 3, so the button shows only at position 2 and is
		// hidden at 0 and 1.
		if (count - 1 == position) {
			loginBtn.setVisibility(View.VISIBLE);
		} else {
			loginBtn.setVisibility(View.INVISIBLE);

		}
		// Only the dot at the selected position gets the filled drawable.
		for (int i = 0; i < imageViewList.size(); i++) {
			ImageView imageView = imageViewList.get(i);
			if (i == position) {
				imageView.setBackgroundResource(R.drawable.pic_shixinyuan);
			} else {
				imageView.setBackgroundResource(R.drawable.pic_yuan);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			// Clearing this flag makes later launches skip the guide in BootstrapActivity.
			WePiPrefs.getGlobalInstance().setBoolean(
					ConfigVariable.FIRST_SHOW_GUIDE_PAGE, false);
			Intent intent = new Intent(HelpActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

}
