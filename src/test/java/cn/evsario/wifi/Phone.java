package cn.evsario.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Test helper: plays the phone's part under Robolectric. It starts activities the way the system would
 * (following the intents the app starts), lets the main looper and the app's worker threads run, and
 * describes what a screen shows.
 */
public final class Phone {

	private Phone() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(app(), cls));
	}

	/** The screens started here and not destroyed yet. */
	static final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// Screens finished while this one was being started are destroyed first, as Android does
		// once the next screen shows.
		destroyFinished();
		// setup() takes the activity through create, start, resume and visible.
		ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
		screens.add(screen);
		return screen.get();
	}

	/** Destroys the screens that called finish(), as Android does once the next screen shows. */
	public static void destroyFinished() {
		for (Iterator<ActivityController<? extends Activity>> it = screens.iterator(); it.hasNext();) {
			ActivityController<? extends Activity> screen = it.next();
			if (screen.get().isFinishing()) {
				// Lifecycle order is pause, stop, destroy. Removal goes through the iterator so
				// the loop over screens stays valid.
				screen.pause().stop().destroy();
				it.remove();
			}
		}
	}

	/** The user comes back to a screen another one covered. */
	public static void returnTo(Activity activity) {
		for (ActivityController<? extends Activity> screen : screens) {
			if (screen.get() == activity) {
				// Only onPause then onResume run (no stop or restart), which is enough to fire the
				// screen's resume handling.
				screen.pause().resume();
			}
		}
	}

	/** Opens the activity the app last asked the system to start, or returns null. */
	@SuppressWarnings("unchecked")
	public static Activity next() {
		// getNextStartedActivity consumes the intent, so each started activity opens once.
		// nextName() only peeks.
		Intent intent = shadowOf(app()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		try {
			// The intent must name its component; an implicit intent fails here.
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return start(cls, intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the services the app asked the system to start (an IntentService handles its intent here); returns how many. */
	@SuppressWarnings("unchecked")
	public static int runServices() {
		int n = 0;
		Intent intent;
		// Drains the queue, including services started while an earlier one handled its intent.
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			try {
				Class<? extends android.app.IntentService> cls = (Class<? extends android.app.IntentService>) Class
						.forName(intent.getComponent().getClassName());
				// The service handles its intent on the calling thread before the next one is
				// taken.
				Robolectric.buildIntentService(cls, intent).create().handleIntent().destroy();
				n++;
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		return n;
	}

	/** Peeks at the activity the app last started, without opening it. */
	public static String nextName() {
		Intent intent = shadowOf(app()).peekNextStartedActivity();
		// Null both when nothing was started and when the intent names no component.
		return intent == null || intent.getComponent() == null ? null : intent.getComponent().getShortClassName();
	}

	/** Runs the main looper (its clock too) and gives worker threads time, until the condition holds. */
	public static boolean waitFor(Callable<Boolean> condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		try {
			while (true) {
				// Each round moves the looper's clock 100 ms but sleeps only 20 ms of wall time.
				// For example, a 10000 ms timeout lets the app's clock run well past 10 s.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				if (condition.call()) {
					return true;
				}
				// The deadline is wall time, and it is checked after the condition, so a last
				// round that meets the condition still counts.
				if (System.currentTimeMillis() > end) {
					return false;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// Exceptions from the condition or the sleep surface as IllegalStateException.
			throw new IllegalStateException(e);
		}
	}

	/** Lets the main looper run for the given time of the app's clock. */
	public static void run(long ms) {
		// Advances the looper's clock by ms and runs every task due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks the view and lets the main looper run (ButterKnife's debounced listeners take the next click only after that). */
	public static void click(View view) {
		view.performClick();
		run(100);
	}

	/** The window shown last (a popup menu or a dialog over the activity), or null. */
	public static View topWindow() {
		java.util.List<View> views = android.view.WindowManagerGlobal.getInstance().getWindowViews();
		// The window list is in the order the windows were added, so the last one is on top.
		return views.isEmpty() ? null : views.get(views.size() - 1);
	}

	/** Clicks the visible view under root that shows the text (e.g. a popup menu's item); false if none does. */
	public static boolean clickText(View root, String text) {
		// A hidden view is not clicked, and neither are its children.
		if (root == null || root.getVisibility() != View.VISIBLE) {
			return false;
		}
		// The whole text must match exactly; it is not trimmed.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			click(root);
			return true;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (clickText(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A latest dialog that was dismissed counts as none.
		return d != null && d.isShowing() ? d : null;
	}

	/** The activity's name, the texts it shows, its dialog and the latest toast. */
	public static String screen(Activity activity) {
		StringBuilder sb = new StringBuilder("[" + activity.getClass().getSimpleName() + "]");
		texts(activity.getWindow().getDecorView(), sb);
		Dialog d = dialog();
		if (d != null) {
			sb.append("\n  dialog:");
			texts(d.getWindow().getDecorView(), sb);
		}
		if (toast() != null) {
			sb.append("\n  toast: ").append(toast());
		}
		return sb.toString();
	}

	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		texts(view, sb);
		return sb.toString();
	}

	private static void texts(View view, StringBuilder sb) {
		// A hidden group hides all its children's texts too.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Texts are trimmed, and blank ones are left out.
			if (text != null && text.toString().trim().length() > 0) {
				sb.append("\n  ").append(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), sb);
			}
		}
	}
}
