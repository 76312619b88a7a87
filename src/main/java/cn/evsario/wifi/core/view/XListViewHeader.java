/*
 * Pull-to-refresh header whose visible height the caller sets through setVisiableHeight. Its state
 * (normal, ready or refreshing) picks the hint text and which of two frame animations is shown.
 * The inflated container starts at height 0 and is bottom-aligned, so growing it reveals content
 * from the bottom up.
 */
package cn.evsario.wifi.core.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evsario.wifi.R;

/**
 * XListView刷新的Header状态
 */
public class XListViewHeader extends LinearLayout {

	/**
	 * 正常
	 */
	public final static int STATE_NORMAL = 0;

	/**
	 * 准备刷新
	 */
	public final static int STATE_READY = 1;
	
	/**
	 * 刷新转圈中
	 */
	public final static int STATE_REFRESHING = 2;
	
	private LinearLayout mContainer;
	private ImageView loadingIcon;
	private ImageView loadingIcon2;
	public AnimationDrawable mDrawable;
	public AnimationDrawable mDrawable2;
	
	/**
	 * Starts at STATE_NORMAL, so a first setState(STATE_NORMAL) does nothing.
	 */
	private int mState = STATE_NORMAL;
	
	private TextView mHintTextView;
	private Animation mRotateUpAnim;
	private Animation mRotateDownAnim;
	/**
	 * Duration in milliseconds for both arrow rotations.
	 */
	private final int ROTATE_ANIM_DURATION = 180;
	 
	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}
	
	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * The bottom argument is ignored and replaced by 5 pixels; the other three sides pass through
	 * unchanged.
	 */
	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		super.setPadding(left, top, right, 5);
	}

	private void initView(Context context) {
		// 初始情况，设置成0
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		// Added with height 0, so the header takes no space until setVisiableHeight grows it.
		addView(mContainer, lp);
		setGravity(Gravity.BOTTOM); //让该层的子界面只往下浮动，顶部超出的内容被遮盖
		
		//手指下拉时的提示文本
		mHintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		
		//旋转时用的Icon
		loadingIcon = (ImageView) findViewById(R.id.loading_iv);
		loadingIcon2 = (ImageView) findViewById(R.id.loading2_iv);
		
		// Both casts require each icon's background in the layout to be an animation drawable,
		// otherwise initView throws.
		mDrawable = (AnimationDrawable) loadingIcon.getBackground();
		mDrawable2 = (AnimationDrawable) loadingIcon2.getBackground();

		//箭头的旋转动画
		mRotateUpAnim = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF,0.5f);
		mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateUpAnim.setFillAfter(true);
		
		mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF,0.5f);
		mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateDownAnim.setFillAfter(true);
	}
	
	/**
	 * 设定Header当前的状态
	 * @param state
	 */
	public void setState(int state) {
		if (state == mState) 
			return ; //状态未改变时，不刷新
		
		// On every real state change the first animation starts and only the first icon shows; the
		// refreshing case below swaps the two icons.
		mDrawable.start();
		loadingIcon.setVisibility(View.VISIBLE);
		loadingIcon2.setVisibility(View.GONE);
		
		if (state == STATE_REFRESHING) {
			loadingIcon.setVisibility(View.VISIBLE);
		} else {
			loadingIcon.setVisibility(View.VISIBLE);
		}
		
		switch(state){
		case STATE_NORMAL:
			if (mState == STATE_READY) {
			}
			if (mState == STATE_REFRESHING) {
			}
			mHintTextView.setText(R.string.xlistview_header_hint_normal);
			break;
		case STATE_READY:
			if (mState != STATE_READY) {
				mHintTextView.setText(R.string.xlistview_header_hint_ready);
			}
			break;
		case STATE_REFRESHING:
			// Only the second icon is visible while refreshing, with its own animation started.
			mDrawable2.start();
			loadingIcon.setVisibility(View.GONE);
			loadingIcon2.setVisibility(View.VISIBLE);
			mHintTextView.setText(R.string.xlistview_header_hint_loading);
			break;
		default:
		}
		
		// Saved last so the checks above compare against the previous state.
		mState = state;
	}
	
	public void setVisiableHeight(int height) {
		// Negative heights clamp to 0; for example, -20 hides the container.
		if (height < 0)
			height = 0;
	    // This cast holds because initView added the container to this LinearLayout with
	    // LinearLayout params.
	    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mContainer.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}
	
	public int getVisiableHeight() {
		// This is the laid-out height, so it can lag behind a height just set until the next
		// layout pass.
		return mContainer.getHeight();
	}
}
