package cn.evsario.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.evsario.core.component.WePiApplication;
import cn.evsario.wifi.account.component.LoginActivity;
import cn.evsario.wifi.bootstrap.component.BootstrapActivity;
import cn.evsario.wifi.bootstrap.component.HelpActivity;

/** J1–J3: the application starts from the manifest, the splash leads to the guide pages and the login screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/** Android sends the connectivity state as a sticky broadcast; the splash's receiver gets it on registering. */
	static void networkState(boolean connected) {
		// Only the disconnected case changes the shadow. For connected, the shadow's default
		// active network stays as it is.
		ConnectivityManager cm = (ConnectivityManager) Phone.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!connected) {
			shadowOf(cm).setActiveNetworkInfo(null);
		}
		// The broadcast is sticky, so the splash's receiver gets it even though it registers after
		// this call.
		Phone.app().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Test
	public void firstRunShowsGuidePagesThenLogin() {
		assertTrue(Phone.app() instanceof WePiApplication);
		assertNotNull(WePiApplication.getNetworkSceneProvider().loadScene("wepi_login"));
		networkState(true);
		Phone.start(BootstrapActivity.class);
		// Runs the clock past the splash's wait so that the activity it starts can be read with
		// Phone.next().
		Phone.run(4000);
		HelpActivity help = (HelpActivity) Phone.next();
		ViewPager pager = (ViewPager) help.findViewById(R.id.imageviewPager);
		View login = help.findViewById(R.id.login_btn);
		// There are three guide pages, so index 2 below is the last one. The login button is
		// checked only after paging there.
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		Phone.run(500);
		assertEquals(View.VISIBLE, login.getVisibility());
		login.performClick();
		assertTrue(Phone.next() instanceof LoginActivity);

		// the guide is shown once: the next start goes to the login screen
		Phone.start(BootstrapActivity.class);
		Phone.run(4000);
		// The next activity's name comes back relative to the package, with a leading dot.
		assertEquals(".account.component.LoginActivity", Phone.nextName());
	}

	@Test
	public void noNetworkShowsSettingsDialog() {
		// This must come before Phone.start, since the splash reads the sticky state when its
		// receiver registers.
		networkState(false);
		BootstrapActivity splash = Phone.start(BootstrapActivity.class);
		Phone.run(500);
		Dialog dialog = Phone.dialog();
		assertNotNull(dialog);
		assertTrue(Phone.texts(dialog.getWindow().getDecorView()).contains(splash.getString(R.string.common_open_net)));
	}
}
