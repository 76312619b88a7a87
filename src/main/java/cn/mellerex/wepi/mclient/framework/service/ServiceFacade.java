/*
 * Declares how service modules are registered by number, and through the nested App holder gives
 * static access to one shared ServiceFacadeImpl. Callers run App.init for each module before
 * App.callService, which forwards the request to execute.
 */
package cn.mellerex.wepi.mclient.framework.service;

import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;

import java.util.Map;

/**
 * 
 * @ClassName: ServiceFacade <br/>
 * @Description: facade over the registered service modules<br/>
 * 
 */
public interface ServiceFacade extends SpecialService {

	void init(int module, String claName, Map<String, String> params);

	static class App {
		/**
		 * Built when App is first used and shared by every caller.
		 */
		private static ServiceFacade serviceFacade = new ServiceFacadeImpl();

		/**
		 * Overload for modules without settings; their init receives null.
		 */
		public static void init(int module, String claName) {
				serviceFacade.init(module, claName, null);
		}

		public static void init(int module, String claName,
				Map<String, String> params) {
				serviceFacade.init(module, claName, params);
		}

		public static Response callService(Request request) {
			return serviceFacade.execute(request);
		}

	}
}
