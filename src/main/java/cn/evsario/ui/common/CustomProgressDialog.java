/*
 * Waiting dialog built in code: a rounded, translucent dark panel holding an indeterminate spinner
 * and an optional message line. The constructor builds the view and keeps the message TextView,
 * which setTitile later updates. The dialog window itself is made transparent so that only the
 * panel shows.
 */
package cn.evsario.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 等待对话框：转圈进度条加一行提示文字（无文字时隐藏）。
 * 视图在代码中构建。
 */
public class CustomProgressDialog extends Dialog {

	private TextView mMessageTv;

	public CustomProgressDialog(Context context) {
		super(context);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Touching outside does not dismiss the dialog; cancelling with the back key is still
		// allowed by default.
		setCanceledOnTouchOutside(false);
		setContentView(buildContentView(context));
		// The transparent window background lets the rounded panel corners show instead of the
		// default dialog frame.
		if (getWindow() != null) {
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	/**
	 * 创建等待框
	 */
	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context);
	}

	/**
	 * 设置提示文字
	 */
	public void setTitile(String title) {
		mMessageTv.setText(title);
		// Null or empty text hides the line, so the dialog shrinks to just the spinner.
		mMessageTv.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
	}

	private View buildContentView(Context context) {
		// Sizes are given in dp and converted by dip, so they scale with screen density.
		int pad = dip(context, 16);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		root.setPadding(pad, pad, pad, pad);
		root.setMinimumWidth(dip(context, 100));
		GradientDrawable bg = new GradientDrawable();
		// ARGB 0xcc000000 is black at alpha 204 of 255, about 80% opaque.
		bg.setColor(0xcc000000);
		bg.setCornerRadius(dip(context, 8));
		root.setBackgroundDrawable(bg);

		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		root.addView(progressBar, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		mMessageTv = new TextView(context);
		mMessageTv.setTextColor(Color.WHITE);
		mMessageTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mMessageTv.setGravity(Gravity.CENTER);
		// Hidden until setTitile supplies non-empty text.
		mMessageTv.setVisibility(View.GONE);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = dip(context, 10);
		root.addView(mMessageTv, lp);
		return root;
	}

	/**
	 * Converts dp to pixels and truncates. Example: 16dp at density 1.5 gives 24px, and at density
	 * 2.75 it gives 44px.
	 */
	private static int dip(Context context, float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				context.getResources().getDisplayMetrics());
	}
}
