/*
 * Tests of the My tab and the screens it opens: profile with avatar pick, crop and upload, share,
 * feedback, log out, and the name-change flag derived from the user's companies. Each test signs
 * in a new account through signInNewUser, then either opens the home screen on tab 2 with tab() or
 * starts a screen directly, following started intents with Phone.next. Results are checked against
 * the global prefs, toasts polled through toastIs, and the backend shared through
 * StandInApplication. The Config applies ShadowGifInfoHandle and instruments the
 * pl.droidsonroids.gif package so that shadow takes effect.
 */
package cn.evsario.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.facebook.drawee.view.SimpleDraweeView;

import cn.evsario.core.tool.WePiPrefs;
import cn.evsario.utils.FileUtil;
import cn.evsario.wifi.config.SPConfig;
import cn.evsario.wifi.home.HomeTabActivity;
import cn.evsario.wifi.home.MyFragment;
import cn.evsario.wifi.my.CropImageUI;
import cn.evsario.wifi.my.FeedbackActivity;
import cn.evsario.wifi.my.MyInfoActivity;
import cn.evsario.wifi.my.ShareActivity;
import cn.evsario.wifi.my.model.AllCompanyEvent;
import de.greenrobot.event.EventBus;
import wepi.stub.ShadowGifInfoHandle;

/** J20–J22, J25, J33: the My tab shows the signed-in user; my info and avatar upload, share, feedback, log out. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGifInfoHandle.class, instrumentedPackages = "pl.droidsonroids.gif")
public class MyTabTest {

	/**
	 * Counts the accounts made by signInNewUser. It is static so that numbers differ between the
	 * tests of one run.
	 */
	private static int accounts;
	private String phone;

	@Before
	public void signIn() throws Exception {
		phone = signInNewUser("张三");
	}

	/** Registers a new account at the stand-in (working at a company) and logs in with it, as LoginActivity does. */
	static String signInNewUser(String realName) throws Exception {
		// A four-digit counter after a fixed prefix: the first call gives 13910000001 and the
		// second 13910000002. Past 9999 the number grows to twelve digits.
		String phone = "1391000" + String.format("%04d", ++accounts);
		StandInApplication.backend.addAccount(phone, "secret1", realName);
		// Every new user belongs to one company with status "1". MyInfoActivity later shows that
		// company's name.
		StandInApplication.backend.addCompany(phone, "c-" + phone, "星河电子", "1");
		HomeWifiTest.logIn(phone, "secret1");
		return phone;
	}

	/** The home screen with a tab selected as a tap does (the pager follows the TabHost). */
	static <T extends Fragment> T tab(int index, Class<T> cls) {
		// Each call starts a new HomeTabActivity.
		HomeTabActivity home = Phone.start(HomeTabActivity.class);
		((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(index);
		// Gives the main looper 100 ms of app time so the tab change reaches the pager and its
		// fragment is attached before the search.
		Phone.run(100);
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return cls.cast(f);
			}
		}
		// Fails with the class's simple name when no attached fragment has that class.
		throw new AssertionError(cls.getSimpleName());
	}

	/** A picture in the phone's storage. */
	static File photo() throws Exception {
		// Uses the same file name on every call, so a later call overwrites the earlier photo. The
		// image is a 400×300 solid blue PNG.
		File photo = new File(Phone.app().getCacheDir(), "photo.png");
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(photo);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return photo;
	}

	static Callable<Boolean> toastIs(final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Calling equals on the expected text means that no toast yet (null) simply yields
				// false.
				return text.equals(Phone.toast());
			}
		};
	}

	@Test
	public void myTabShowsUserAndLogsOut() {
		// Tab index 2 holds MyFragment.
		MyFragment my = tab(2, MyFragment.class);
		assertEquals("张三", ((TextView) my.getView().findViewById(R.id.tv_name)).getText().toString());

		my.getView().findViewById(R.id.ll_logout_info).performClick();
		// The logout row opens a popup; btn_exit inside it confirms.
		PopupWindow popup = shadowOf(Phone.app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.btn_exit).performClick();
		assertTrue(Phone.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// getShortClassName drops the package name cn.evsario.wifi and keeps the leading
				// dot.
				return ".account.component.LoginActivity".equals(Phone.nextName());
			}
		}, 10000));
		assertTrue(my.getActivity().isFinishing());
		// Logging out empties both the user id and the session id.
		assertEquals("", WePiPrefs.getGlobalInstance().getString(SPConfig.LOG_USER_ID, ""));
		assertEquals("", WePiPrefs.getGlobalInstance().getString(SPConfig.LOG_SESSION_ID, ""));
	}

	@Test
	public void newAvatarUploadsAndShowsOnMyTab() throws Exception {
		MyFragment my = tab(2, MyFragment.class);
		my.getView().findViewById(R.id.ll_my_info).performClick();
		MyInfoActivity info = (MyInfoActivity) Phone.next();
		assertTrue(Phone.texts(info.getWindow().getDecorView()).contains(phone));
		// the login record names the user's company
		assertEquals("星河电子", ((TextView) info.findViewById(R.id.myinfo_company_tv)).getText().toString());

		info.findViewById(R.id.myinfo_avatar).performClick();
		// The avatar tap asks for a picture with ACTION_GET_CONTENT. The result handed back gives
		// it the photo's file URI, as a gallery would.
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File photo = photo();
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		CropImageUI crop = (CropImageUI) Phone.next();
		crop.findViewById(R.id.right_ab_btn).performClick();
		// Waits 15 s because crop, upload and profile save all run before this toast.
		assertTrue(Phone.waitFor(toastIs("资料保存成功"), 15000));
		assertTrue(crop.isFinishing());
		// After saving, LOG_USER_LOGO holds the token under which the backend keeps the upload.
		String token = WePiPrefs.getGlobalInstance().getString(SPConfig.LOG_USER_LOGO, "");
		byte[] uploaded = StandInApplication.backend.uploadedFile(token);
		assertNotNull(uploaded);
		assertTrue(uploaded.length > 0);

		// back on the My tab: the avatar is the uploaded image, fetched from the file server
		SimpleDraweeView avatar = (SimpleDraweeView) my.getView().findViewById(R.id.sdv_my_pic);
		// The avatar has no image controller while other screens cover the tab. Resuming the
		// activity through Phone.returnTo makes the tab set one.
		assertNull(avatar.getController());
		Phone.returnTo(my.getActivity());
		assertNotNull(avatar.getController());
		// Fetches the image as the app would: the download URL built from the token must answer
		// 200 with exactly the uploaded byte count.
		HttpURLConnection get = (HttpURLConnection) new URL(FileUtil.getWepiImageDownloadUrl(token)).openConnection();
		assertEquals(200, get.getResponseCode());
		assertEquals(uploaded.length, get.getContentLength());
		get.disconnect();
	}

	@Test
	public void avatarUploadFailures() throws Exception {
		// Started directly with a photo path and the upload flag, without going through the My
		// tab.
		CropImageUI crop = Phone.start(CropImageUI.class, new Intent(Phone.app(), CropImageUI.class)
				.putExtra("MY_ICON_CROP_PATH", photo().getAbsolutePath()).putExtra(CropImageUI.CROP_NEED_UPLOAD, true));
		View use = crop.findViewById(R.id.right_ab_btn);
		// the session ran out: no upload token
		WePiPrefs.getGlobalInstance().setString(SPConfig.LOG_SESSION_ID, "expired");
		// With the session id replaced, the upload gets no token, so the error toast shows and the
		// crop screen stays open.
		use.performClick();
		assertTrue(Phone.waitFor(toastIs("上传头像出错"), 10000));
		assertFalse(crop.isFinishing());
		// no network
		ConnectivityManager cm = (ConnectivityManager) Phone.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		use.performClick();
		// Checked without waiting, since the no-network toast is expected to appear during the
		// click itself.
		assertEquals(crop.getString(R.string.common_open_net), Phone.toast());
		// Neither attempt stored an avatar token.
		assertEquals("", WePiPrefs.getGlobalInstance().getString(SPConfig.LOG_USER_LOGO, ""));
	}

	@Test
	public void shareOpensShareSheet() {
		MyFragment my = tab(2, MyFragment.class);
		my.getView().findViewById(R.id.ll_share_info).performClick();
		ShareActivity share = (ShareActivity) Phone.next();
		share.findViewById(R.id.share_btn).performClick();
		// The share button starts a chooser that wraps an ACTION_SEND intent in EXTRA_INTENT.
		Intent chooser = shadowOf(Phone.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(share.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(share.getString(R.string.app_name)));
	}

	@Test
	public void feedbackIsSent() {
		MyFragment my = tab(2, MyFragment.class);
		my.getView().findViewById(R.id.ll_feedback_info).performClick();
		FeedbackActivity feedback = (FeedbackActivity) Phone.next();
		View send = feedback.findViewById(R.id.right_ab_btn);
		// Send stays disabled while the text box is empty, and typing enables it.
		assertFalse(send.isEnabled());
		((EditText) feedback.findViewById(R.id.et_feedback)).setText("连接很快");
		assertTrue(send.isEnabled());
		send.performClick();
		assertTrue(Phone.waitFor(toastIs("提交反馈成功!"), 10000));
		assertTrue(feedback.isFinishing());
		List<String> all = StandInApplication.backend.feedback();
		// The newest feedback entry is this text, stored with the 【WiFi客户端】 prefix in front of it.
		assertEquals("【WiFi客户端】连接很快", all.get(all.size() - 1));
	}

	@Test
	public void companyThatAuthenticatedTheUserKeepsTheName() {
		// a company with status 3 has authenticated the user: the name may not be changed
		StandInApplication.backend.addCompany(phone, "c-2", "云帆畅联", "3");
		// Each start of the home screen re-runs the company check. modifyName polls until
		// IS_MODIFY_NAME has the expected value.
		Phone.start(HomeTabActivity.class);
		assertTrue(Phone.waitFor(modifyName(false), 10000));
		// unless the listed company is among the user's
		StandInApplication.backend.addCompany(phone, "471d5756cb064ded89ae32ca9ad71206", "微派", "1");
		Phone.start(HomeTabActivity.class);
		assertTrue(Phone.waitFor(modifyName(true), 10000));
		// a password changed on another phone: the refused list is reported too
		EventBus.getDefault().register(this);
		try {
			// Stores in prefs the value WifiLauncherTest.md5 gives for a password the account does
			// not have. The next company request is then refused, and the test waits for an
			// AllCompanyEvent with isSuccess false.
			WePiPrefs.getGlobalInstance().setString("LOG_USER_PASSWORD", WifiLauncherTest.md5("changed99"));
			Phone.start(HomeTabActivity.class);
			assertTrue(Phone.waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return companies != null && !companies.isSuccess;
				}
			}, 10000));
		} finally {
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * Marked volatile because EventBus may call onEvent on a thread other than the one polling in
	 * waitFor.
	 */
	private volatile AllCompanyEvent companies;

	public void onEvent(AllCompanyEvent event) {
		companies = event;
	}

	static Callable<Boolean> modifyName(final boolean allowed) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The default is the opposite of the wanted value, so a flag not yet written never
				// passes; only a stored value equal to allowed does.
				return WePiPrefs.getGlobalInstance().getBoolean(SPConfig.IS_MODIFY_NAME, !allowed) == allowed;
			}
		};
	}

	@Test
	public void feedbackRefusedByServer() {
		// An unknown user id makes the server refuse the feedback.
		WePiPrefs.getGlobalInstance().setString(SPConfig.LOG_USER_ID, "no-such-user");
		FeedbackActivity feedback = Phone.start(FeedbackActivity.class);
		((EditText) feedback.findViewById(R.id.et_feedback)).setText("无法连接");
		feedback.findViewById(R.id.right_ab_btn).performClick();
		assertTrue(Phone.waitFor(toastIs("提交反馈失败!"), 10000));
		// On refusal the screen stays open and the backend keeps no entry.
		assertFalse(feedback.isFinishing());
		assertFalse(StandInApplication.backend.feedback().contains("【WiFi客户端】无法连接"));
	}
}
