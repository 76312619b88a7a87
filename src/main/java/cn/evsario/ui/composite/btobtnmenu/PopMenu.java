/*
 * A popup menu that shows one button per AbPopVo in a ListView above an optional info line, with
 * configurable background, text colours and button drawables. Both constructors store their
 * arguments in fields and then call initData, which inflates the layout, builds the adapter from
 * those fields, applies the background and info text, and sets the window's size, focus,
 * translucent backdrop and slide-up animation. A touch listener on the root view dismisses the
 * window when a touch is released above the list. The view and adapter are configured once in
 * initData, so the setters below only change fields and do not restyle a menu that is already
 * built.
 */
package cn.evsario.ui.composite.btobtnmenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.evsario.ui.common.PopItemClickListener;
import cn.evsario.wifi.R;

import java.util.List;

public class PopMenu extends PopupWindow {

	protected Context context;
	protected ListView buttonLv;
	protected View mMenuView;
	protected PopMenuAdpater btnAdapter;
	protected PopItemClickListener mListener;
	protected List<AbPopVo> dataSource;
	/**
	 * Colour resource id for the menu panel; 0 selects the bg_my_exit drawable instead.
	 */
	protected int popMenuBgc;
	protected int otherBtnTextC;
	protected int lastBtnTextC;
	protected LinearLayout bg;
	protected TextView info;
	/**
	 * String resource id for the info line; 0 hides the line.
	 */
	protected int popMenuInfoText;
	/**
	 * Colour resource id for the info text; 0 keeps the colour from the layout.
	 */
	protected int popMenuInfoC;
	/**
	 * Drawable resource ids for the buttons; 0 leaves the item layout's own background.
	 */
	protected int otherBtnDrawable;
	protected int lastBtnDrawable;

	/**
	 * 
	 * @param context
	 * @param dataSource
	 * @param mListener
	 */
	public PopMenu(Context context, List<AbPopVo> dataSource,
			PopItemClickListener mListener) {
		super(context);
		this.context = context;
		this.dataSource = dataSource;
		this.mListener = mListener;
		// Only the other-button text colour gets a value here; every other style id stays 0, so
		// this menu uses the bg_my_exit background, hides the info line and keeps the layout
		// defaults for the last button.
		otherBtnTextC = R.color.white;
		initData();
	}

	/**
	 * 
	 * @param context
	 * @param dataSource
	 * @param mListener
	 * @param popMenuInfo
	 * @param popMenuInfoC
	 * @param popMenuBgc
	 * @param otherBtnTextC
	 * @param otherBtnDrawable
	 * @param lastBtnTextC
	 * @param lastBtnDrawable
	 */
	public PopMenu(Context context, List<AbPopVo> dataSource,
			PopItemClickListener mListener, int popMenuInfo, int popMenuInfoC,
			int popMenuBgc, int otherBtnTextC, int otherBtnDrawable,
			int lastBtnTextC, int lastBtnDrawable) {
		super(context);
		this.context = context;
		this.dataSource = dataSource;
		this.mListener = mListener;
		this.otherBtnDrawable = otherBtnDrawable;
		this.otherBtnTextC = otherBtnTextC;
		this.popMenuBgc = popMenuBgc;
		this.popMenuInfoText = popMenuInfo;
		this.popMenuInfoC = popMenuInfoC;
		this.lastBtnDrawable = lastBtnDrawable;
		this.lastBtnTextC = lastBtnTextC;
		// initData reads every style field, so it must run after all of them are assigned.
		initData();
	}

	private void initData() {
		buildMenuView(context);
		// These lookups need mMenuView to exist already, so buildMenuView must come first; a
		// subclass that overrides buildMenuView must inflate a layout with the ids pop_layout, bg
		// and popMenuInfo.
		buttonLv = (ListView) mMenuView.findViewById(R.id.pop_layout);
		bg = (LinearLayout) mMenuView.findViewById(R.id.bg);
		info = (TextView) mMenuView.findViewById(R.id.popMenuInfo);
		// Subclasses can override buildAdpater to supply their own adapter; each style pair is
		// passed as drawable first, then text colour.
		btnAdapter = buildAdpater(context, dataSource, mListener,
				otherBtnDrawable, otherBtnTextC, lastBtnDrawable, lastBtnTextC);
		buttonLv.setAdapter(btnAdapter);
		btnAdapter.notifyDataSetChanged();
		setContentView(mMenuView);
		// The window spans the full width and is only as tall as its content, which together with
		// the AnimBottom style gives a bottom sheet.
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		attachTouchAction();
		setPopMenuBgc();
		setpopMenuInfo();
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
		// 设置弹出窗体显示时的动画，从底部向上弹出
		setAnimationStyle(R.style.AnimBottom);
	}

	/**
	 * 
	 * @param context
	 * @param dataSource
	 * @param mListener
	 * @return
	 */
	protected PopMenuAdpater buildAdpater(Context context,
			List<AbPopVo> dataSource, PopItemClickListener mListener,
			int otherBtnBgC, int otherBtnTextC, int lastBtnBgC,
			int lastBtnTextC) {
		return new PopMenuAdpater(context, dataSource, mListener, otherBtnBgC,
				otherBtnTextC, lastBtnBgC, lastBtnTextC);
	}

	/**
	 * 
	 * @param context
	 * @param dataSource
	 * @param mListener
	 * @return
	 */
	protected PopMenuAdpater buildAdpater(Context context,
			List<AbPopVo> dataSource, PopItemClickListener mListener) {
		return new PopMenuAdpater(context, dataSource, mListener);
	}

	protected void attachTouchAction() {
		// 监听触摸事件
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				// Both values are measured in mMenuView's coordinates, because the listener is
				// attached to that view. For example, with the list's top at 300 px, a release at
				// y = 120 dismisses the menu, but a release at y = 450 does not.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP ) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch on the root view, including presses that do
				// not dismiss.
				return true;
			}
		});
	}

	/**
	 * Applies the same focus and backdrop settings that initData already sets directly.
	 */
	protected void configAttributes() {
		// 设置弹出窗体可点击
		setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		setBackgroundDrawable(dw);
	}

	/**
	 * 
	 * @param context
	 */
	protected void buildMenuView(Context context) {
		// Inflating with a null root means the layout's root gets no layout params from a parent;
		// the popup's own width and height are set in initData instead.
		mMenuView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.custom_bto_btn_menu_layout, null);
	}

	private void setPopMenuBgc() {
		if (popMenuBgc == 0) {
			bg.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.bg_my_exit));
		} else {
			// popMenuBgc is a resource id, so it is resolved through getColor before use.
			bg.setBackgroundColor(context.getResources().getColor(popMenuBgc));
		}
	}

	private void setpopMenuInfo() {
		if (popMenuInfoText == 0) {
			// GONE rather than INVISIBLE, so a hidden info line takes no space in the panel.
			info.setVisibility(View.GONE);
		} else {
			if (popMenuInfoC != 0) {
				info.setTextColor(context.getResources().getColor(
						popMenuInfoC));
			}
			info.setText(popMenuInfoText);
			info.setVisibility(View.VISIBLE);
		}
	}

	public View getmMenuView() {
		return mMenuView;
	}

	public void setmMenuView(View mMenuView) {
		this.mMenuView = mMenuView;
	}

	public ListView getButtonLv() {
		return buttonLv;
	}

	public void setButtonLv(ListView buttonLv) {
		this.buttonLv = buttonLv;
	}

	public PopMenuAdpater getBtnAdapter() {
		return btnAdapter;
	}

	public void setBtnAdapter(PopMenuAdpater btnAdapter) {
		this.btnAdapter = btnAdapter;
	}

	public PopItemClickListener getmListener() {
		return mListener;
	}

	public void setmListener(PopItemClickListener mListener) {
		this.mListener = mListener;
	}

	public int getPopMenuBgc() {
		return popMenuBgc;
	}

	/**
	 * Only stores the id; the private no-arg overload applied the background once, during
	 * construction.
	 */
	public void setPopMenuBgc(int popMenuBgc) {
		this.popMenuBgc = popMenuBgc;
	}

	public int getOtherBtnTextC() {
		return otherBtnTextC;
	}

	public void setOtherBtnTextC(int otherBtnTextC) {
		this.otherBtnTextC = otherBtnTextC;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public List<AbPopVo> getDataSource() {
		return dataSource;
	}

	public void setDataSource(List<AbPopVo> dataSource) {
		this.dataSource = dataSource;
	}

	public int getLastBtnTextC() {
		return lastBtnTextC;
	}

	public void setLastBtnTextC(int lastBtnTextC) {
		this.lastBtnTextC = lastBtnTextC;
	}

	public TextView getInfo() {
		return info;
	}

	public void setInfo(TextView info) {
		this.info = info;
	}

	public int getPopMenuInfoText() {
		return popMenuInfoText;
	}

	public void setPopMenuInfoText(int popMenuInfoText) {
		this.popMenuInfoText = popMenuInfoText;
	}

	public int getPopMenuInfoC() {
		return popMenuInfoC;
	}

	public void setPopMenuInfoC(int popMenuInfoC) {
		this.popMenuInfoC = popMenuInfoC;
	}
	
	
	
}
