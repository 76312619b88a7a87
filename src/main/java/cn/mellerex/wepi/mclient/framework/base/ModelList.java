/*
 * Wraps a list of models as a BaseModel so it fits request and response maps, and enumerates it
 * once through a cursor that is never reset.
 */
package cn.mellerex.wepi.mclient.framework.base;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class ModelList<T> extends BaseModel implements Enumeration<T> {

	private List<T> models = new ArrayList<T>();

	private int current = 0;
	
	public ModelList(){
	}
	public void addModel(T model) {
		this.models.add(model);
	}
	
	public void addModelList(List<T> list) {
		this.models.addAll(list);
	}

	public List<T> getModels() {
		return models;
	}

	@Override
	public boolean hasMoreElements() {
		// True while the cursor is before the end; items added later are still reached.
		return models.size() > current ? true : false;
	}

	@Override
	public T nextElement() {
		// Calling past the end makes List.get throw IndexOutOfBoundsException.
		T model = models.get(current);
		current++;
		return model;
	}

}
