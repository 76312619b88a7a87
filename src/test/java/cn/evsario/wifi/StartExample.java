package cn.evsario.wifi;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.evsario.wifi.bootstrap.component.BootstrapActivity;

/**
 * The README's start command: launches the app's launcher activity under Robolectric against the stand-in
 * backend and prints what each screen shows, following the screens a new user sees.
 * Not part of the test run (its name is no test's name).
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() {
		// A sticky broadcast, so receivers registered later still get a connectivity state.
		Phone.app().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Activity screen = Phone.start(BootstrapActivity.class);
		System.out.println(Phone.screen(screen));
		// 4000 ms of the looper's clock. The next screen must have been started by then, or next()
		// returns null.
		Phone.run(4000);
		screen = Phone.next();
		ViewPager pager = (ViewPager) screen.findViewById(R.id.imageviewPager);
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			pager.setCurrentItem(page);
			// 500 ms per page lets each page settle before its texts are read.
			Phone.run(500);
			System.out.println(Phone.screen(screen) + "\n  (guide page " + (page + 1) + " of " + pager.getAdapter().getCount() + ")");
		}
		// The click starts the next screen, which next() then opens.
		screen.findViewById(R.id.login_btn).performClick();
		screen = Phone.next();
		System.out.println(Phone.screen(screen));
	}
}
