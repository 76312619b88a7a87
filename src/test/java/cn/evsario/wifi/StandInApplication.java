package cn.evsario.wifi;

import cn.evsario.core.component.WePiApplication;
import wepi.stub.WePiBackend;

/**
 * The manifest's WePiApplication, with its URL settings pointed at the stand-in backend (started once
 * for the JVM) before it starts: the scene config reads them while the application is created.
 */
public class StandInApplication extends WePiApplication {

	public static WePiBackend backend;

	@Override
	public void onCreate() {
		if (backend == null) {
			backend = WePiBackend.start();
		}
		backend.pointApp();
		super.onCreate();
	}
}
