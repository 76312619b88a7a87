/*
 * Shares plain text through the system ACTION_SEND chooser. attachContext has to come first,
 * because initDefaultShareParams and showShare both use the context. initDefaultShareParams fills
 * the title and text from the app label, and showShare builds the intent from the stored fields.
 * After cancelShare clears the context, attachContext has to be called again before sharing.
 */
package cn.evsario.wifi.my.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 社交分享的实现：用 Android 自带的 ACTION_SEND 分享（由用户选择分享到哪个应用）
 */
public class UMShareImpl implements SocietyShareService {

	private Context context;
	private String title;
	private String text;
	private String imageUrl;
	private String url;

	public UMShareImpl() {
	}

	@Override
	public void attachContext(Context context) {
		this.context = context;
	}

	@Override
	public void initDefaultShareParams() {
		String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		configShareParams(appName, "推荐一个免费连WiFi的应用：" + appName, null, null);
	}

	@Override
	public void showShare() {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		// The URL is appended after a space when present; the default parameters leave it null, so
		// only the text is sent.
		send.putExtra(Intent.EXTRA_TEXT, url == null ? text : text + " " + url);
		Intent chooser = Intent.createChooser(send, title);
		// Starting an activity from a context that is not an activity needs the new-task flag.
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}

	@Override
	public void configShareParams(String title, String text, String imageUrl, String url) {
		this.title = title;
		this.text = text;
		this.imageUrl = imageUrl;
		this.url = url;
	}

	/**
	 * 系统分享界面由用户自己关闭，这里只释放持有的 Context
	 */
	@Override
	public void cancelShare() {
		context = null;
	}
}
