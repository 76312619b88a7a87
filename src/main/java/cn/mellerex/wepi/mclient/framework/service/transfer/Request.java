/*
 * Carries one client call: an int service code whose thousands part picks the service module and
 * whose remainder picks the function, a map of BaseModel parameters, string extension properties
 * and a read timeout. Single-parameter calls use the default key MODEL_PAM, and putList wraps a
 * List in a ModelList so it fits the BaseModel map.
 */
package cn.mellerex.wepi.mclient.framework.service.transfer;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;
import cn.mellerex.wepi.mclient.framework.base.ModelList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 
 * 客户端请求类.<br/>
 * 
 */
public class Request {

	// 服务编号
	private int serviceCode;

	// 默认key，每一类请求参数有且只有一个
	private final String DEFAULT_KEY = "MODEL_PAM";

	// 扩展信息
	private Properties extend = new Properties();

	// 超时时间
	private long readTimeout = 15000;

	// 请求参数<br/>
	// key:默认为DEFAULT_KEY<br/>
	// value需要继承BaseModel
	private Map<String, BaseModel> params = new HashMap<String, BaseModel>();

	public Properties getExtend() {
		return this.extend;
	}

	/**
	 * Returns the live map, so changes made through it affect this request.
	 */
	public Map<String, BaseModel> getParams() {
		return this.params;
	}

	public int getServiceCode() {
		return this.serviceCode;
	}

	public void setServiceCode(int serviceCode) {
		this.serviceCode = serviceCode;
	}

	/**
	 * 自定义key，value的参数
	 * 
	 * @param key
	 * @param vm
	 */
	public void putParam(String key, BaseModel vm) {
		this.params.put(key, vm);
	}

	/**
	 * 放入一个参数，默认key
	 * 
	 * @param vm
	 */
	public void putParam(BaseModel vm) {
		// Always the same key, so a later putParam(vm) or putList replaces the earlier default
		// parameter.
		this.putParam(DEFAULT_KEY, vm);
	}

	/**
	 * 取出指定key的参数
	 * 
	 * @param key
	 * @return
	 */
	public BaseModel getParam(String key) {
		return this.params.get(key);
	}

	public BaseModel getParam() {
		return this.getParam(DEFAULT_KEY);
	}

	/**
	 * 放一个扩展项
	 * 
	 * @param key
	 * @param value
	 */
	public void setExtend(String key, String value) {
		getExtend().setProperty(key, value);
	}

	/**
	 * 取出一个扩展项
	 * 
	 * @param key
	 * @return
	 */
	public String getExtend(String key) {
		return getExtend().getProperty(key);
	}

	/**
	 * 删除一个扩展项
	 * 
	 * @param key
	 */
	public void removeExtend(String key) {
		getExtend().remove(key);
	}

	public int getServiceNumber() {
		// Integer division: service code 12003 gives service 12; a code below 1000 gives 0.
		return getServiceCode() / 1000;
	}

	public int getFunctionNumber() {
		// Remainder: 12003 gives function 3; a negative code such as -12003 gives -3, since Java's
		// remainder keeps the dividend's sign.
		return getServiceCode() % 1000;
	}

	/**
	 * 将集合使用自定义的ModelList封装到参数中，便于json转换
	 * 
	 * @param data
	 */
	public void putList(List<?> data) {
		// The raw ModelList accepts any element type, so no element check happens here.
		ModelList list = new ModelList();
		list.addModelList(data);
		putParam(DEFAULT_KEY, list);
	}

	public long getReadTimeout() {
		return readTimeout;
	}

	public void setReadTimeout(long readTimeout) {
		this.readTimeout = readTimeout;
	}

}
