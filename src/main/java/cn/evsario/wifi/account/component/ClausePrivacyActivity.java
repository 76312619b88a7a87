/*
 * Shows the service terms and privacy statement by loading Config.REQUEST_CLAUSE_URL into a
 * WebView. initView inflates the layout, finds the view, sets the title and then starts the load,
 * with a waiting dialog shown from page start until page finish.
 */
package cn.evsario.wifi.account.component;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.evsario.core.component.BaseActivity;
import cn.evsario.wifi.R;
import cn.evsario.wifi.config.Config;

/**
 * 服务条款和隐私声明
 *
 */
public class ClausePrivacyActivity extends BaseActivity {
    private WebView clauseContentWv;

    @Override
    public void initView() {

        setContentView(R.layout.activity_clauseprivacy);

        initUI();
        initTitle();
        setWebView();
    }

    private void initTitle() {
        setTitle(R.string.clauseprivacy_title);
        setRightBtn(0, null,true);
    }

    private void setWebView() {
        // The dialog opens when each page starts loading and closes when it finishes, so redirects
        // open and close it again.
        clauseContentWv.setWebViewClient(new WebViewClient() {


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
        // Pages that don't declare their own charset are decoded as UTF-8.
        clauseContentWv.getSettings().setDefaultTextEncodingName("UTF-8");
        clauseContentWv.loadUrl(Config.REQUEST_CLAUSE_URL);

    }


    private void initUI() {
        clauseContentWv = (WebView) findViewById(R.id.clausePrivacy_wv);


    }
}
