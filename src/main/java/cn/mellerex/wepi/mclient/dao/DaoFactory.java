package cn.mellerex.wepi.mclient.dao;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * <b>Description:</b> <br>
 * Dao 工厂，按model的类名存取对应的Dao
 * 
 */
public class DaoFactory {
	/**
	 * 单例的DaoFactory对象
	 */
	public static DaoFactory daoFactory = new DaoFactory();

	// 用来存放所有的dao,在整个项目中,一个model对应一个dao
	private Map<String, BaseDao> daoHashMap = new HashMap<String, BaseDao>();

	/**
	 * 私有的构造方法
	 */
	private DaoFactory() {

	}

	/**
	 * <p>
	 * <b>Description:</b> <br>
	 * 获取DaoFactory对象的方法
	 * 
	 * @return 返回单例的DaoFactory对象
	 */
	public static DaoFactory getInstance() {

		// The instance is created eagerly when the class loads, so getInstance() never returns
		// null. The field is public and non-final, though, so it can be reassigned.
		return daoFactory;
	}

	/**
	 * <p>
	 * <b>Description:</b> <br>
	 * 初始化要使用的Dao，就是将Class和Dao放入Map
	 * 
	 * @param clazz
	 *            model的CLass对象
	 * @param dao
	 *            clazz对应的Dao
	 */
	public void initDao(Class clazz, BaseDao dao) {
		// 将Class和Dao放入Map
		daoHashMap.put(clazz.getName(), dao);
	}

	/**
	 * <p>
	 * <b>Description:</b> <br>
	 * 获取到指定的Dao
	 * 
	 * @param clazz
	 *            model的Class对象
	 * @return 返回clazz对应的Dao对象
	 */
	public BaseDao getDao(Class clazz) {
		// This returns null if initDao was never called for the class. Keys are fully qualified
		// class names, and a repeated initDao replaces the earlier dao.
		return daoHashMap.get(clazz.getName());
	}
}
