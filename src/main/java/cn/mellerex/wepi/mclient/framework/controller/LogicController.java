package cn.mellerex.wepi.mclient.framework.controller;

import cn.mellerex.wepi.mclient.framework.service.transfer.Response;

/**
 * 
 * @ClassName: LogicController 
 * @Description: control logic
 */
public interface LogicController {

	/**
	 * 
	 * @Title: getMessageTypes 
	 * @Description: get callback message types
	 * @return int[]
	 */
	int[] getMessageTypes();

	/**
	 * 
	 * @Title: handleMessage 
	 * @Description: handle callback message from service
	 * @param messageType
	 * @param response
	 */
	void handleMessage(int messageType, Response response);

}
