package cn.evsario.wifi;

import java.lang.reflect.Field;
import java.util.Map;

import cn.evsario.core.component.WePiApplication;
import cn.evsario.core.container.Ioc;
import de.greenrobot.event.EventBus;
import wepi.stub.WePiBackend;

/**
 * The manifest's WePiApplication, with its URL settings pointed at the stand-in backend (started once
 * for the JVM) before it starts: the scene config reads them while the application is created.
 */
public class StandInApplication extends WePiApplication {

	public static WePiBackend backend;

	@Override
	public void onCreate() {
		freshProcess();
		if (backend == null) {
			backend = WePiBackend.start();
		}
		backend.pointApp();
		super.onCreate();
	}

	/**
	 * Each test starts as a new process would: the static singletons the previous test's application
	 * left (Ioc container instances holding its Context, the default EventBus with its subscribers and
	 * sticky events) are dropped.
	 */
	private static void freshProcess() {
		Phone.screens.clear();
		try {
			Field singletons = Ioc.class.getDeclaredField("sSingletons");
			singletons.setAccessible(true);
			((Map<?, ?>) singletons.get(null)).clear();
			Field bus = EventBus.class.getDeclaredField("defaultInstance");
			bus.setAccessible(true);
			bus.set(null, null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
