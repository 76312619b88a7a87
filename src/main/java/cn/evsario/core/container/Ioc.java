/*
 * Static registry that maps implementation classes to bindings and builds objects on demand. bind
 * stores a binding keyed by its implementation class, and get looks a binding up by target type or
 * by name. getInstance then returns the cached singleton or builds a new object, and in both cases
 * runs IocInjecter so the object's own @Inject fields are filled. initApplication must run before
 * any class with a Context constructor is created; otherwise that constructor receives null.
 * Binding, lookup and singleton creation all lock on the Ioc class.
 */
package cn.evsario.core.container;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 简单的IoC容器：按类或名称绑定实现类（单例/原型），取实例时创建并注入其 @Inject 域。
 * 实现类的构造函数可以是 (Context)（传入应用上下文）或无参。
 */
public final class Ioc {

	private static final String TAG = "Ioc";

	private static Context sAppContext;

	/** 实现类 -> 绑定，同一实现类重复绑定时替换旧的绑定 */
	private static final Map<Class<?>, Instance> sBindings = new LinkedHashMap<Class<?>, Instance>();

	/** 实现类 -> 单例对象 */
	private static final Map<Class<?>, Object> sSingletons = new HashMap<Class<?>, Object>();

	private Ioc() {
	}

	public static void initApplication(Application app) {
		// Falls back to the Application itself if getApplicationContext returns null.
		sAppContext = app.getApplicationContext() != null ? app.getApplicationContext() : app;
	}

	public static Instance bind(Class<?> implClass) {
		Instance instance = new Instance(implClass);
		synchronized (Ioc.class) {
			// Keyed by implementation class, so rebinding the same class replaces the old binding
			// but keeps its original position in the LinkedHashMap.
			sBindings.put(implClass, instance);
		}
		return instance;
	}

	/**
	 * 按类名绑定；实现类或接口不存在时只记日志。
	 */
	public static void bind(String implClassName, String toClassName, String name, Instance.InstanceScope scope) {
		try {
			Class<?> implClass = Class.forName(implClassName);
			Class<?> toClass = Class.forName(toClassName);
			// A null scope is stored as given and makes getInstance treat the binding as
			// prototype, because only SCOPE_SINGLETON is cached.
			bind(implClass).to(toClass).name(name).scope(scope);
		} catch (ClassNotFoundException e) {
			// If either class is missing, the whole binding is abandoned and nothing is stored.
			Log.w(TAG, "无法找到类：" + e.getMessage());
		}
	}

	/**
	 * 按绑定的接口/类取实例；没有绑定时返回 null。
	 */
	@SuppressWarnings("unchecked")
	public static <T> T get(Class<T> clz) {
		Instance binding = findBinding(clz);
		return binding == null ? null : (T) getInstance(binding);
	}

	/**
	 * 按绑定名称取实例；没有绑定时返回 null。
	 */
	public static Object get(String name) {
		Instance binding = null;
		synchronized (Ioc.class) {
			for (Instance instance : sBindings.values()) {
				// The first match in binding order wins; equals is called on the argument, so a
				// null name throws NullPointerException.
				if (name.equals(instance.getName())) {
					binding = instance;
					break;
				}
			}
		}
		return binding == null ? null : getInstance(binding);
	}

	private static synchronized Instance findBinding(Class<?> clz) {
		List<Instance> assignable = new ArrayList<Instance>();
		for (Instance instance : sBindings.values()) {
			// First pass: an exact target-type match takes priority over every other rule.
			if (clz == instance.getToClass()) {
				return instance;
			}
		}
		// Second pass: an exact implementation-class match returns at once; otherwise bindings
		// whose implementation is a subtype are collected.
		for (Instance instance : sBindings.values()) {
			if (clz == instance.getImplClass()) {
				return instance;
			}
			if (clz.isAssignableFrom(instance.getImplClass())) {
				assignable.add(instance);
			}
		}
		return assignable.isEmpty() ? null : assignable.get(0);
	}

	private static Object getInstance(Instance binding) {
		Class<?> implClass = binding.getImplClass();
		if (binding.getScope() == Instance.InstanceScope.SCOPE_SINGLETON) {
			synchronized (Ioc.class) {
				// The whole check-create-inject sequence holds the class lock, so concurrent
				// callers get one object per implementation class.
				Object obj = sSingletons.get(implClass);
				if (obj == null) {
					obj = newInstance(implClass);
					// 先登记再注入，相互引用的单例才能拿到彼此
					sSingletons.put(implClass, obj);
					IocInjecter.inject(obj);
				}
				return obj;
			}
		}
		// Prototype scope: a new object on every call, injected outside the lock.
		Object obj = newInstance(implClass);
		IocInjecter.inject(obj);
		return obj;
	}

	private static Object newInstance(Class<?> implClass) {
		try {
			Constructor<?> constructor;
			try {
				// getConstructor only finds a public (Context) constructor; a non-public one falls
				// through to the no-arg path.
				constructor = implClass.getConstructor(Context.class);
				return constructor.newInstance(sAppContext);
			} catch (NoSuchMethodException e) {
				// getDeclaredConstructor with setAccessible also reaches a private no-arg
				// constructor.
				constructor = implClass.getDeclaredConstructor();
				constructor.setAccessible(true);
				return constructor.newInstance();
			}
		} catch (Exception e) {
			// Any reflection failure, including a class with neither constructor, reaches the get
			// caller as an unchecked exception.
			throw new RuntimeException("创建实例失败：" + implClass.getName(), e);
		}
	}
}
