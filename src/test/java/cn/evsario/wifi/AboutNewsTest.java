/*
 * Robolectric tests for the About screen's version check, update download and diagnose-mode
 * toggle, and for the Discover tab's news lists. Tests drive real views through clicks and touch
 * events and set server data through StandInApplication.backend. They wait on background work with
 * Phone.waitFor, which polls a Callable up to a timeout. Results are read from Phone's current
 * toast and dialog and from the activities started on the shadow application. After each test the
 * published version is set back so the next test starts without an update offer.
 */
package cn.evsario.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.evsario.core.component.BannerWebViewActivity;
import cn.evsario.core.tool.WePiPrefs;
import cn.evsario.ui.view.dialog.WePiProgressDialog;
import cn.evsario.wifi.config.Config;
import cn.evsario.wifi.discover.NewsListFragment;
import cn.evsario.wifi.discover.model.NewsModle;
import cn.evsario.wifi.home.DiscoverFragment;
import cn.evsario.wifi.my.AboutActivity;
import cn.evsario.wifi.my.service.CheckVersionService;
import wepi.stub.ShadowGifInfoHandle;


/** J23: about, the version check and the update download; J34: the Discover tab's news. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ShadowGifInfoHandle.class, instrumentedPackages = "pl.droidsonroids.gif")
public class AboutNewsTest {

	/** The app's own version again: the home screen checks it at start. */
	@After
	public void sameVersionAgain() {
		// Version code 23, name 1.0.1, mark 1, one note and no APK; the third argument is the
		// mark, which is 1 in the optional update, 2 in the forced one and 3 in the unknown case.
		StandInApplication.backend.publishVersion(23, "1.0.1", 1, Arrays.asList("首个版本"), null);
	}

	/**
	 * Taps the check row and waits up to 10 s until the check service stops or a new dialog other
	 * than a progress dialog shows, then returns the current dialog, which may be null.
	 */
	private static Dialog checkVersion(AboutActivity about) {
		// Remembered so that a dialog already open is not taken for this check's result.
		Dialog before = Phone.dialog();
		about.findViewById(R.id.check_version_layout).performClick();
		Phone.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !CheckVersionService.mRun || (Phone.dialog() != null && Phone.dialog() != before
						&& !(Phone.dialog() instanceof WePiProgressDialog));
			}
		}, 10000);
		return Phone.dialog();
	}

	/**
	 * Peeks at the next started activity without consuming it, so a later getNextStartedActivity
	 * still returns it.
	 */
	private static Callable<Boolean> started(final String action) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Intent i = shadowOf(Phone.app()).peekNextStartedActivity();
				return i != null && action.equals(i.getAction());
			}
		};
	}

	@Test
	public void sameVersionIsLatest() {
		AboutActivity about = Phone.start(AboutActivity.class);
		// The screen shows the installed version name, and checking against that same version ends
		// with the up-to-date toast.
		assertTrue(Phone.texts(about.getWindow().getDecorView()).contains("1.0.1"));
		checkVersion(about);
		assertEquals("您的系统已是最新版本!", Phone.toast());
	}

	@Test
	public void optionalUpdateDownloadsAndInstalls() {
		// Any fixed content works here; only the downloaded file's length is compared later.
		byte[] apk = new byte[50000];
		Arrays.fill(apk, (byte) 7);
		StandInApplication.backend.publishVersion(24, "1.0.2", 1, Arrays.asList("修复连接问题"), apk);
		AboutActivity about = Phone.start(AboutActivity.class);
		Dialog offer = checkVersion(about);
		assertNotNull(offer);
		String shown = Phone.texts(offer.getWindow().getDecorView());
		assertTrue(shown, shown.contains("1.0.2") && shown.contains("修复连接问题"));
		// negativeButton on the offer leads to a second dialog holding tvMsg, and that dialog's
		// negativeButton starts the install.
		offer.findViewById(R.id.negativeButton).performClick();

		assertTrue(Phone.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Phone.dialog() != null && Phone.dialog().findViewById(R.id.tvMsg) != null;
			}
		}, 10000));
		Phone.dialog().findViewById(R.id.negativeButton).performClick();
		// getNextStartedActivity consumes the install intent, whose data path names the downloaded
		// APK.
		Intent install = shadowOf(Phone.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File file = new File(install.getData().getPath());
		// The file name is wepi_wifi_, then the version name, then .apk: 1.0.2 gives
		// wepi_wifi_1.0.2.apk.
		assertEquals("wepi_wifi_1.0.2.apk", file.getName());
		assertEquals(apk.length, file.length());
	}

	@Test
	public void forcedUpdateShowsProgressAndInstalls() {
		// 200000 zero bytes, published only after the first download has failed.
		byte[] apk = new byte[200000];
		// the APK is not there yet: its download fails
		StandInApplication.backend.publishVersion(25, "2.0.0", 2, Arrays.asList("必须升级"), null);
		AboutActivity about = Phone.start(AboutActivity.class);
		Dialog must = checkVersion(about);
		assertTrue(must.isShowing());
		// A forced update dialog cannot be dismissed.
		assertFalse(shadowOf(must).isCancelable());
		// a second check while the update runs
		about.findViewById(R.id.check_version_layout).performClick();
		assertEquals("正在进行系统更新，请稍后操作", Phone.toast());

		final ViewFlipper flipper = (ViewFlipper) must.findViewById(R.id.vf_updrade);
		must.findViewById(R.id.btn_new_update).performClick();
		// Child 1 of the flipper is the download progress view, and child 0 holds the update
		// button.
		assertEquals(1, flipper.getDisplayedChild());
		// the failure is told and the update button shows again
		Phone.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return flipper.getDisplayedChild() == 0;
			}
		}, 10000);
		assertEquals("下载失败,请重新下载!", Phone.toast());
		assertEquals(0, flipper.getDisplayedChild());
		StandInApplication.backend.publishVersion(25, "2.0.0", 2, Arrays.asList("必须升级"), apk);
		// the app's folder is not on this test's storage: the download makes it
		must.findViewById(R.id.btn_new_update).performClick();
		// Waits for the install intent without consuming it; by then the progress reads 100% and
		// the install button is visible.
		assertTrue(Phone.waitFor(started(Intent.ACTION_VIEW), 10000));
		assertEquals("100%", ((TextView) must.findViewById(R.id.tv_upgrade_process)).getText().toString());
		assertEquals(View.VISIBLE, must.findViewById(R.id.bt_install).getVisibility());
		Intent install = shadowOf(Phone.app()).getNextStartedActivity();
		assertEquals(apk.length, new File(install.getData().getPath()).length());
	}

	@Test
	public void versionMarkAndBrokenJson() {
		AboutActivity about = Phone.start(AboutActivity.class);
		// a newer version with an unknown mark offers nothing
		StandInApplication.backend.publishVersion(26, "2.1.0", 3, Arrays.asList("x"), null);
		// With mark 3 no dialog ever shows on this fresh screen, so checkVersion returns null and
		// no toast is shown.
		assertNull(checkVersion(about));
		assertNull(Phone.toast());
		// not JSON (here the terms page)
		String versionUrl = Config.VERSION_URL;
		Config.VERSION_URL = Config.REQUEST_CLAUSE_URL;
		try {
			checkVersion(about);
			assertEquals("检查更新异常,请重新操作!", Phone.toast());
		} finally {
			Config.VERSION_URL = versionUrl;
		}
	}

	@Test
	public void sixTapsToggleDiagnoseMode() {
		// Reset first, so the test starts with diagnose mode off whatever earlier tests stored.
		WePiPrefs.getGlobalInstance().setBoolean("FLAG_DIAGNOSED", false);
		AboutActivity about = Phone.start(AboutActivity.class);
		View version = about.findViewById(R.id.tv_about_ver);
		// Five taps change nothing; the sixth stores FLAG_DIAGNOSED as true and shows the restart
		// toast.
		for (int i = 0; i < 5; i++) {
			version.performClick();
		}
		assertFalse(WePiPrefs.getGlobalInstance().getBoolean("FLAG_DIAGNOSED", false));
		version.performClick();
		assertEquals("重启应用进入诊断模式！！！", Phone.toast());
		assertTrue(WePiPrefs.getGlobalInstance().getBoolean("FLAG_DIAGNOSED", false));
	}

	// ---- Discover ----

	private static NewsListFragment list(DiscoverFragment discover, String type) {
		// Finds a page by category among the child fragments, and returns null when that page has
		// not been created yet.
		for (Fragment f : discover.getChildFragmentManager().getFragments()) {
			if (f instanceof NewsListFragment && type.equals(((NewsListFragment) f).getType())) {
				return (NewsListFragment) f;
			}
		}
		return null;
	}

	private static ListView listView(NewsListFragment f) {
		return (ListView) f.getView().findViewById(R.id.list);
	}

	/** The news rows (without the banner, the pull header and the "more" footer). */
	private static int rows(NewsListFragment f) {
		return ((HeaderViewListAdapter) listView(f).getAdapter()).getWrappedAdapter().getCount();
	}

	/**
	 * For Phone.waitFor: true once the list holds exactly n news rows.
	 */
	private static Callable<Boolean> rowsAre(final NewsListFragment f, final int n) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(f) == n;
			}
		};
	}

	@Test
	public void newsLoadAndArticleOpens() throws Exception {
		MyTabTest.signInNewUser("李四");
		String url = null;
		// Three top-category items; the URL of the second is kept to check the opened article.
		for (int i = 1; i <= 3; i++) {
			String u = StandInApplication.backend.addNews("top", "头条新闻" + i, "新华社", "<html><body>正文" + i + "</body></html>");
			url = i == 2 ? u : url;
		}
		DiscoverFragment discover = MyTabTest.tab(1, DiscoverFragment.class);
		NewsListFragment top = list(discover, "top");
		// Three items give two rows, since one item goes to the banner, as the later test's page
		// of a banner plus 9 rows also shows.
		assertTrue(Phone.waitFor(rowsAre(top, 2), 10000));
		String shown = Phone.texts(top.getView());
		assertTrue(shown, shown.contains("头条新闻1") && shown.contains("头条新闻2") && shown.contains("新华社"));
		// the list of the next tab did not take these news
		assertEquals(0, rows(list(discover, "shehui")));

		ListView lv = listView(top);
		int pos = lv.getHeaderViewsCount();
		// The position equals the header count, so this clicks the first news row, which opens the
		// second item's URL.
		lv.performItemClick(null, pos, pos);
		BannerWebViewActivity article = (BannerWebViewActivity) Phone.next();
		assertEquals(url, article.getIntent().getStringExtra("webUrl"));
	}

	/**
	 * Compares against the count of all toasts shown so far, so the wait ends exactly at the nth
	 * toast.
	 */
	private static Callable<Boolean> toasts(final int n) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.shownToastCount() == n;
			}
		};
	}

	@Test
	public void newsPagesAndFailure() throws Exception {
		for (int i = 1; i <= 12; i++) {
			StandInApplication.backend.addNews("shehui", "社会新闻" + i, "人民网", "<html><body>" + i + "</body></html>");
		}
		// not logged in: the first news tab is refused, then the one the user swipes to
		DiscoverFragment discover = MyTabTest.tab(1, DiscoverFragment.class);
		// One toast means the first tab's load has been refused before the swipe.
		assertTrue(Phone.waitFor(toasts(1), 10000));
		((ViewPager) discover.getView().findViewById(R.id.discover_pager)).setCurrentItem(1);
		NewsListFragment shehui = list(discover, "shehui");
		assertTrue(Phone.waitFor(toasts(2), 10000));
		assertEquals("获取新闻列表失败!", Phone.toast());
		assertEquals(0, rows(shehui));

		// signed in, tap the empty list: the first page is the banner and 9 rows, "more" loads the rest
		MyTabTest.signInNewUser("王五");
		// Tapping the empty view asks for the list again, now that a user is signed in.
		shehui.getView().findViewById(R.id.empty).performClick();
		assertTrue(Phone.waitFor(rowsAre(shehui, 9), 10000));
		ListView lv = listView(shehui);
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) lv.getAdapter();
		// The last adapter position is the footer; its first child is the hint text, and clicking
		// it starts load-more.
		ViewGroup footer = (ViewGroup) adapter.getView(adapter.getCount() - 1, null, lv);
		footer.getChildAt(0).performClick();
		assertTrue(Phone.waitFor(rowsAre(shehui, 11), 10000));
		// Wrapped index 10 is the 11th row, the last item, 社会新闻12.
		assertEquals("社会新闻12", ((NewsModle) adapter.getWrappedAdapter().getItem(10)).getTitle());
		// the last page had no next_url: "more" loads nothing and the footer stops
		footer.getChildAt(0).performClick();
		// This wait is expected to time out after 2 s; the count stays at 11 and the footer goes
		// back to its idle text.
		Phone.waitFor(rowsAre(shehui, 12), 2000);
		assertEquals(11, rows(shehui));
		assertEquals("查看更多", ((TextView) footer.getChildAt(0)).getText().toString());
		// the Discover tab shown again keeps its list
		TabHost tabs = (TabHost) discover.getActivity().findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(0);
		tabs.setCurrentTab(1);
		// Waits up to 2 s for any reload after the tab comes back, then checks that the count has
		// not changed.
		Phone.waitFor(rowsAre(shehui, 20), 2000);
		assertEquals(11, rows(shehui));
		// pulled down, the first page comes again in place of the rows shown
		long t = SystemClock.uptimeMillis();
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
		Phone.run(50);
		lv.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 600, 0));
		Phone.run(50);
		lv.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 600, 0));
		// The refresh reloads the first page, so the rows drop from 11 back to 9.
		Phone.waitFor(rowsAre(shehui, 9), 10000);
		assertEquals(9, rows(shehui));
	}
}
