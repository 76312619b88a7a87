/*
 * Base for serializable data models: encode writes this object's fields as JSON through Gson,
 * while pack and unpack do nothing here.
 */
package cn.mellerex.wepi.mclient.framework.base;

import com.google.gson.Gson;

import java.io.Serializable;

public abstract class BaseModel implements Serializable{

	private static final long serialVersionUID = 1L;

	public String pack(){
		return "";
	}
	
	public void unpack(String info){
		
	}
	
	public String encode(){
		Gson gson = new Gson();
		return gson.toJson(this);
	}
}
