/*
 * Builds a bottom popup entirely in code: a padded vertical layout holding an optional gray
 * message, the exit button and the cancel button. It is then set up as a full-width, wrap-height,
 * focusable window. Both buttons share the caller's single listener. Only the exit button is given
 * an id, so the listener tells the two apart by checking for R.id.btn_exit.
 */
package cn.evsario.ui.composite;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.evsario.wifi.R;

/**
 * 底部弹出的“退出登录”确认框：可选的提示文字、退出按钮（id 为 R.id.btn_exit）和取消按钮。
 * 两个按钮的点击都交给调用者传入的监听，由调用者关闭弹框并按 id 区分。视图在代码中构建。
 */
public class ExitPopupWindow extends PopupWindow {

	/**
	 * @param context activity
	 * @param itemsOnClick 按钮点击监听
	 * @param infoContent 提示文字，空串时不显示
	 */
	public ExitPopupWindow(Activity context, View.OnClickListener itemsOnClick, String infoContent) {
		super(context);
		// 15dp padding around the content, also reused as the gap under the message.
		int pad = dip(context, 15);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundResource(R.drawable.bg_my_exit);
		layout.setPadding(pad, pad, pad, pad);

		// Null or empty text skips the message view, so the exit button sits directly under the
		// top padding.
		if (!TextUtils.isEmpty(infoContent)) {
			TextView info = new TextView(context);
			info.setText(infoContent);
			info.setTextColor(Color.GRAY);
			info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			info.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams infoLp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			infoLp.bottomMargin = pad;
			layout.addView(info, infoLp);
		}

		Button exitBtn = new Button(context);
		// The only id set in this layout; the shared click listener depends on it to tell exit
		// from cancel.
		exitBtn.setId(R.id.btn_exit);
		exitBtn.setText("退出登录");
		exitBtn.setTextColor(Color.WHITE);
		exitBtn.setBackgroundResource(R.drawable.btn_red_selector);
		exitBtn.setOnClickListener(itemsOnClick);
		// Full width with a fixed 45dp height; the cancel button below uses the same size and sits
		// 10dp lower.
		layout.addView(exitBtn, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, dip(context, 45)));

		Button cancelBtn = new Button(context);
		cancelBtn.setText(R.string.common_cancle);
		cancelBtn.setBackgroundResource(R.drawable.btn_grey_selector);
		cancelBtn.setOnClickListener(itemsOnClick);
		LinearLayout.LayoutParams cancelLp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, dip(context, 45));
		cancelLp.topMargin = dip(context, 10);
		layout.addView(cancelBtn, cancelLp);

		setContentView(layout);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable lets the window receive key events, so a back press goes to the popup.
		setFocusable(true);
		setOutsideTouchable(true);
		// 半透明背景，同时使点击外部和返回键可关闭弹框
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// 从底部向上弹出
		setAnimationStyle(R.style.AnimBottom);
	}

	/**
	 * Converts dp to whole pixels by truncation, e.g. 45dp at density 1.5 is 67.5, which becomes
	 * 67.
	 */
	private static int dip(Activity context, float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				context.getResources().getDisplayMetrics());
	}
}
