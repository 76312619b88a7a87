/*
 * Holds a service's reply: an int result code, string extension properties and a map of BaseModel
 * results. Single results use the default key MODEL_RST, and putList with getResultList store and
 * read a List wrapped in a ModelList under that key.
 */
package cn.mellerex.wepi.mclient.framework.service.transfer;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;
import cn.mellerex.wepi.mclient.framework.base.ModelList;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 
 * @ClassName: Response <br/>
 * @Description: response class<br/>
 * 
 */
public class Response implements Serializable {

	private static final long serialVersionUID = 4872351944323978807L;

	public static int RESULT_SUCCESS = 0;

	// 结果码
	private int resultCode;

	// 响应扩展信息
	private Properties extend = new Properties();

	// 返回数据结果集
	private Map<String, BaseModel> results = new HashMap<String, BaseModel>();

	private final String DEFAULT_KEY = "MODEL_RST";

	public Properties getExtend() {
		return this.extend;
	}

	/**
	 * Returns the live map, so changes made through it affect this response.
	 */
	public Map<String, BaseModel> getResults() {
		return this.results;
	}

	public int getResultCode() {
		return this.resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public void setExtend(String key, String value) {
		getExtend().setProperty(key, value);
	}

	public String getExtend(String key) {
		return getExtend().getProperty(key);
	}

	public BaseModel getResult(String key) {
		return this.results.get(key);
	}

	public void setResult(String key, BaseModel baseModel) {
		this.results.put(key, baseModel);
	}

	public void setResult(BaseModel baseModel) {
		this.setResult(DEFAULT_KEY, baseModel);
	}

	public BaseModel getResult() {
		return this.getResult(DEFAULT_KEY);
	}
	
	public List<?> getResultList(){
		// Throws ClassCastException if the default result is a BaseModel other than ModelList;
		// with nothing stored the cast passes on null.
		ModelList mData = (ModelList<?>)getResult();
		
		// Null when no default result is stored, otherwise the wrapped list itself.
		return (mData != null)?mData.getModels():null;
	}

	public void putList(List<?> data) {
		ModelList list = new ModelList();
		list.addModelList(data);
		// Replaces any earlier default result, including one set through setResult.
		results.put(DEFAULT_KEY, list);
	}

}
