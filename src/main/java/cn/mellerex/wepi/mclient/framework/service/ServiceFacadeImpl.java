/*
 * Registry that builds service modules from class names under an int module number and routes each
 * request to the module matching its service number. init loads the class reflectively, stores it,
 * then calls its init with the given parameters; execute looks up getServiceNumber() and returns
 * null when nothing is registered.
 */
package cn.mellerex.wepi.mclient.framework.service;

import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 * @ClassName: ServiceFacadeImpl <br/>
 * @Description: ServiceFacade implementation<br/>
 * 
 */
public class ServiceFacadeImpl implements ServiceFacade {

	/**
	 * Concurrent map so registrations and lookups from different threads can overlap; registering
	 * a number again replaces the earlier module.
	 */
	private Map<Integer, SpecialService> serviceMap = new ConcurrentHashMap<Integer, SpecialService>();

	@Override
	public void init(int module, String claName, Map<String, String> params) {
		// 根据模块编号，实例化具体服务模块，并调用其init方法。
		try {
			// The class needs a public no-argument constructor; if loading or instantiating fails,
			// the exception is printed and nothing is registered.
			serviceMap.put(module, (SpecialService) Class.forName(claName)
					.newInstance());
			serviceMap.get(module).init(params);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The facade needs no setup of its own.
	 */
	@Override
	public void init(Map<String, String> params) {
	}

	@Override
	public Response execute(Request request) {
		// 获取请求中的服务码
		int serviceNumber = request.getServiceNumber();
		if (serviceMap.containsKey(serviceNumber)) {
			// 找到对应的模块，并执行
			return serviceMap.get(serviceNumber).execute(request);
		} else {
			// Unregistered service numbers give null, so callers must check the result.
			return null;
		}
	}
}
