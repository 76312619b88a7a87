package cn.evsario.wifi;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Map;

import cn.evsario.core.component.WePiApplication;
import cn.evsario.core.container.Ioc;
import cn.evsario.core.tool.BaseSharedPreferences;
import cn.evsario.core.tool.WePiPrefs;
import cn.evsario.wifi.config.SPConfig;
import cn.evsario.wifi.my.service.CheckVersionService;
import de.greenrobot.event.EventBus;
import wepi.stub.WePiBackend;

/**
 * The manifest's WePiApplication, with its URL settings pointed at the stand-in backend (started once
 * for the JVM) before it starts: the scene config reads them while the application is created.
 */
public class StandInApplication extends WePiApplication {

	/**
	 * Static, so the one backend outlives each test's application.
	 */
	public static WePiBackend backend;

	@Override
	public void onCreate() {
		// Runs before super.onCreate, so the application never sees the previous test's statics.
		freshProcess();
		if (backend == null) {
			backend = WePiBackend.start();
		}
		// Called for every application, not only when the backend is first started.
		backend.pointApp();
		super.onCreate();
	}

	/**
	 * Each test starts as a new process would: the static holders the previous test's application
	 * left are dropped (Ioc instances holding its Context, the default EventBus with its subscribers
	 * and sticky events, the preferences bound to its storage, the version check and its running
	 * flag, the screens the Phone helper started).
	 */
	private void freshProcess() {
		Phone.screens.clear();
		BaseSharedPreferences.destroy();
		CheckVersionService.mRun = false;
		try {
			((Map<?, ?>) field(Ioc.class, "sSingletons").get(null)).clear();
			// With the default instance null, the next EventBus.getDefault() makes a new bus.
			field(EventBus.class, "defaultInstance").set(null, null);
			field(CheckVersionService.class, "sInstance").set(null, null);
			// WePiPrefs' holder is made at its first use, bound to that application's storage
			if (WePiApplication.getInstance() != null) {
				Constructor<WePiPrefs> prefs = WePiPrefs.class.getDeclaredConstructor(Context.class, String.class);
				prefs.setAccessible(true);
				Class<?> holder = Class.forName(WePiPrefs.class.getName() + "$InstanceHolder");
				field(holder, "globalInst").set(null, prefs.newInstance(this, null));
				field(holder, "userInst").set(null, prefs.newInstance(this, SPConfig.LOG_USER_ID));
			}
		} catch (Exception e) {
			// A reflection failure stops here rather than leaving the previous test's state
			// behind.
			throw new IllegalStateException(e);
		}
	}

	private static Field field(Class<?> cls, String name) throws NoSuchFieldException {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
