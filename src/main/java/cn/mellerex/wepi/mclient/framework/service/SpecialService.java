/*
 * Contract for a service module: init takes optional string settings, and execute turns a Request
 * into a Response.
 */
package cn.mellerex.wepi.mclient.framework.service;

import cn.mellerex.wepi.mclient.framework.service.transfer.Request;
import cn.mellerex.wepi.mclient.framework.service.transfer.Response;

import java.util.Map;

/**
 * 
 * @ClassName: SpecialService <br/>
 * @Description: Specifid Service Interface<br/>
 *
 */
public interface SpecialService {
	
	void init(Map<String, String> params);
	
	Response execute(Request request);
}
