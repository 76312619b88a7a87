package cn.mellerex.wepi.mclient.framework.service;

import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;

import java.util.HashMap;

/**
 * 
 * @ClassName: FunctionDispatcher
 * @Description: 子功能模块派遣器，即为代理模式，客户端调用该类的execute方法.
 * 				 该类会根据客户端请求信息中的功能码寻找对应的功能模块，并运行。
 * 
 */
public abstract class FunctionDispatcher implements SpecialService {

	// 存放最终具体功能模块的路由表，key为功能码，value为类路径
	private HashMap<Integer, String> receiverMap = new HashMap<Integer, String>();

	/**
	 * 设置功能码与功能模块类的映射关系 <br/>
	 * 
	 * @param func
	 *            功能码，最终匹配模块的参数
	 * @param c
	 *            功能模块 <br/>
	 */
	protected void setRule(int func, Class c) {
		// Stores only the class name; the class is loaded and instantiated again on every execute
		// call.
		this.receiverMap.put(func, c.getName());
	}

	/**
	 * 当调用该实现类时，根据传过来的参数request及其功能码匹配对应的功能模块，并执行。
	 */
	@Override
	public Response execute(Request request) {
		// Each call builds a fresh Function instance, so functions keep no state between requests.
		try {
			// 根据传送来的request中的功能码，寻找对应具体功能模块的类路径，并实例化并执行其execute()方法，返回结果。
			String className = receiverMap.get(request.getFunctionNumber());
			if (className == null) {
				return null;
			}
			Function func = (Function) Class.forName(className).newInstance();
			return func.execute(request);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// Reached when the function number has no rule or loading or instantiating fails; callers get
		// null instead of a Response.
		return null;
	}

}
