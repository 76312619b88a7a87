/*
 * Everything here is driven by the inner EditText. An internal watcher calls updateRightIcon after
 * every edit, whether typed, cleared by the icon or set from code. onReceive parses an SMS body on
 * whatever thread delivers it and posts the fill-in to the main thread. Because setText also
 * passes through that watcher, the icon stays in step with the text on every path.
 */
package cn.evsario.ui.composite;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.evsario.ui.common.WepiTextWatcher;
import cn.evsario.utils.SmsReceiverObserver;

/**
 * 输入框组合控件：内嵌 EditText，右侧为清除图标（有内容时显示，点击清空）。
 * 布局中可写 android:hint、android:maxLength、android:inputType，交给内部 EditText。
 * 作为短信监听者时，把收到短信中的 6 位验证码填入输入框。视图在代码中构建。
 */
public class EditTextControlView extends LinearLayout implements
		SmsReceiverObserver.OnSmsReceiverListener {

	/** 必须按资源 id 升序排列 */
	private static final int[] ATTRS = new int[] { android.R.attr.hint,
			android.R.attr.maxLength, android.R.attr.inputType };

	/** 短信中的验证码：前后不接数字的 6 位数字 */
	private static final Pattern SMS_CODE = Pattern.compile("(?<!\\d)(\\d{6})(?!\\d)");

	/**
	 * Used by onReceive, because SMS callbacks may arrive off the UI thread and views may only be
	 * changed on it.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	private EditText mEditText;

	private ImageView mRightIv;

	/**
	 * Caller switch for the clear icon; updateRightIcon still hides it while the text is empty.
	 */
	private boolean mShowRightIcon = true;

	public EditTextControlView(Context context) {
		this(context, null);
	}

	public EditTextControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// 焦点交给内部输入框
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);

		mEditText = new EditText(context);
		mEditText.setSingleLine(true);
		// Attributes are read only when the view is inflated from XML; the one-argument
		// constructor passes null and keeps the EditText defaults.
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
			CharSequence hint = a.getText(0);
			if (hint != null) {
				mEditText.setHint(hint);
			}
			// -1 means maxLength was not given; an explicit 0 still installs a filter, and that
			// filter rejects every character.
			int maxLength = a.getInt(1, -1);
			if (maxLength >= 0) {
				mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
			}
			// TYPE_NULL doubles as the not-set marker, so an inputType of none in XML is ignored
			// and the EditText keeps its own type.
			int inputType = a.getInt(2, InputType.TYPE_NULL);
			if (inputType != InputType.TYPE_NULL) {
				mEditText.setInputType(inputType);
			}
			a.recycle();
		}
		// Width 0 with weight 1 lets the EditText take whatever width is left after the fixed-size
		// icon.
		addView(mEditText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		mRightIv = new ImageView(context);
		mRightIv.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		// Hidden at first because the field starts empty; the watcher added below keeps it in sync
		// afterwards.
		mRightIv.setVisibility(View.GONE);
		mRightIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing triggers afterTextChanged, which hides the icon again.
				mEditText.setText("");
			}
		});
		// 32dp converted to pixels for this screen, e.g. 64px at density 2.0.
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32,
				context.getResources().getDisplayMetrics());
		addView(mRightIv, new LinearLayout.LayoutParams(size, size));

		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateRightIcon();
			}
		});
	}

	/**
	 * 给内部输入框添加文字监听
	 */
	public void setWepiTextWatcher(WepiTextWatcher watcher) {
		// Adds to the listeners instead of replacing them, so repeated calls stack watchers
		// alongside the internal icon watcher.
		mEditText.addTextChangedListener(watcher);
	}

	/**
	 * 是否显示右侧清除图标
	 */
	public void showRightIcon(boolean show) {
		mShowRightIcon = show;
		updateRightIcon();
	}

	public EditText getEditText() {
		return mEditText;
	}

	public String getText() {
		return mEditText.getText().toString();
	}

	public void setText(String text) {
		mEditText.setText(text);
	}

	public void setHint(String hint) {
		mEditText.setHint(hint);
	}

	/**
	 * 收到短信：取出验证码填入输入框（可能在非主线程回调）
	 */
	@Override
	public void onReceive(String address, String body) {
		// A null body is ignored so that no matcher is built on null.
		if (body == null) {
			return;
		}
		Matcher m = SMS_CODE.matcher(body);
		// Only the first match is used; the lookarounds reject longer runs, so "1234567" gives no
		// code while "code 123456." gives 123456.
		if (m.find()) {
			final String code = m.group(1);
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					// setText triggers the icon watcher, and the selection then puts the cursor
					// after the filled-in code.
					setText(code);
					mEditText.setSelection(mEditText.getText().length());
				}
			});
		}
	}

	private void updateRightIcon() {
		// Both conditions must hold: the icon is hidden while disabled or while the field is
		// empty.
		boolean visible = mShowRightIcon && mEditText.getText().length() > 0;
		mRightIv.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
