/*
 * Shows one web page inside the app. initView runs from the base activity's onCreate. It sets the
 * layout, takes the title from the launching intent or falls back to a default string, hides the
 * right button and may hide the back arrow. It then loads the URL, with a waiting dialog covering
 * each page load.
 */
package cn.evsario.core.component;

import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.evsario.wifi.R;

/**
 * 应用内网页（横幅、资讯、支付页）：加载 extra "webUrl"，标题为 extra "webTitle"；
 * extra "enableBack" 为 0 时不显示返回箭头。
 */
public class BannerWebViewActivity extends BaseActivity {

	private WebView bannerWv;

	@Override
	public void initView() {
		setContentView(R.layout.activity_banner_webview);
		bannerWv = (WebView) findViewById(R.id.banner_wv);

		Intent intent = getIntent();
		String title = intent.getStringExtra("webTitle");
		setActionBarTitle(title != null ? title : getString(R.string.banner_web_title));
		// Resource id 0 hides the right action bar button and clears its listener.
		setRightBtn(0, null, true);
		// A missing extra defaults to 1, so the arrow stays unless the caller passes 0.
		if (intent.getIntExtra("enableBack", 1) == 0) {
			setActionBarBack(false);
		}
		setWebView(intent.getStringExtra("webUrl"));
	}

	/**
	 * 页面加载期间显示等待框
	 */
	private void setWebView(String url) {
		bannerWv.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showWaitingDialog("正在加载...");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dismissWaitingDialog();
			}
		});
		bannerWv.getSettings().setDefaultTextEncodingName("UTF-8");
		// Without a webUrl extra nothing is loaded, but the client and encoding are still set.
		if (url != null) {
			bannerWv.loadUrl(url);
		}
	}

}
