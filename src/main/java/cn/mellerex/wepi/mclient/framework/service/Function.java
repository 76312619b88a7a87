package cn.mellerex.wepi.mclient.framework.service;

/**
 * 
 * @ClassName: Function <br/>
 * @Description: sub module of a service.
 *				 Function implementations will be invoked by FunctionDispatcher.
 *
 */
public interface Function extends SpecialService {

}
