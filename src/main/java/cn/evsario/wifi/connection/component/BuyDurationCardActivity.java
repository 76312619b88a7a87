/*
 * Builds the duration-card purchase screen: `initView` inflates the layout, then binds the views
 * and wires both pay cards to one click handler, then fills the hint title. The hint title is a
 * formatted resource string containing today's date, and that date is restyled in place with a
 * span. `initUI` must run before `initData`, because `remarkColorfulCurrentDate` writes into
 * `mhintTitleView`.
 */
package cn.evsario.wifi.connection.component;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.evsario.core.component.BaseActivity;
import cn.evsario.utils.DateUtils;
import cn.evsario.wifi.R;

public class BuyDurationCardActivity extends BaseActivity {
	
	private TextView mPayMonthCardView;
	private TextView mPayYearCardView;
	private TextView mhintTitleView;
	private ViewGroup mCardSelectionView;
	
	@Override
	public void initView() {
		// The layout must be set first, or every `findViewById` in `initUI` returns null.
		setContentView(R.layout.activity_wifi_buy_duration_card);
		parseLaunchArgs();
		initUI();
		initData();
	}
	
	private void parseLaunchArgs() {
	}

	private void initUI() {
		mCardSelectionView = (ViewGroup) findViewById(R.id.wifi_duration_card_selection);
		mhintTitleView = (TextView) findViewById(R.id.wifi_renew_hint_title);
		mPayMonthCardView = (TextView) findViewById(R.id.wifi_pay_month_card);
		mPayYearCardView = (TextView) findViewById(R.id.wifi_pay_year_card);
		attachBuyCardSelectionAction();
	}

	private void attachBuyCardSelectionAction() {
		// One listener serves both cards; the clicked view passed on is the only thing that tells
		// a month click from a year click.
		View.OnClickListener handleBuyAction = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBuyAction(v);
			}
		};
		
		mPayMonthCardView.setOnClickListener(handleBuyAction);
		mPayYearCardView.setOnClickListener(handleBuyAction);
	}
	
	private void handleBuyAction(View v) {
	}

	private void initData() {
		remarkColorfulCurrentDate();
	}

	private void remarkColorfulCurrentDate() {
		String curDate = DateUtils.formatDate(System.currentTimeMillis(),
				"yyyy/MM/dd");
		// Highlight the current date inside the hint text
		String hintTitleText = getString(R.string.wifi_buy_duration_card_hint,
				curDate);
		SpannableStringBuilder ssb = new SpannableStringBuilder(hintTitleText);
		// The hint resource must contain the date argument, and only its first occurrence is
		// styled. The pattern always yields 10 characters, so if the date starts at 6, the span
		// covers 6 to 16.
		int remarkStart = hintTitleText.indexOf(curDate);
		int remarkEnd = remarkStart + curDate.length();
		// `INCLUSIVE_EXCLUSIVE` styles text later inserted at the start of the date, not at its
		// end.
		ssb.setSpan(new TextAppearanceSpan(this,
				R.style.wifi_text_clickable_remark),
				remarkStart, remarkEnd,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		mhintTitleView.setText(ssb, TextView.BufferType.SPANNABLE);
	}	
}
