/*
 * Describes one container binding; it is built fluently by Ioc.bind and read back by Ioc for
 * lookup and creation. The implementation class is fixed at construction, while the target type,
 * name and scope can be set in any order.
 */
package cn.evsario.core.container;

/**
 * 容器中的一条绑定：实现类、绑定的接口（或类）、名称和作用域。
 * 由 Ioc.bind(...) 返回，用 to/name/scope 链式补全。
 */
public class Instance {

	/** 实例作用域：单例或每次新建 */
	public enum InstanceScope {
		SCOPE_SINGLETON, SCOPE_PROTOTYPE
	}

	private final Class<?> implClass;
	/**
	 * May stay null, in which case Ioc matches by implementation class or by assignability.
	 */
	private Class<?> toClass;
	private String name;
	/**
	 * Defaults to singleton, so a binding without scope(...) shares one object.
	 */
	private InstanceScope scope = InstanceScope.SCOPE_SINGLETON;

	public Instance(Class<?> implClass) {
		this.implClass = implClass;
	}

	/** 绑定的接口或类，Ioc.get(Class) 按它查找 */
	public Instance to(Class<?> clz) {
		this.toClass = clz;
		return this;
	}

	/** 绑定名称，Ioc.get(String) 和 @Inject(name=...) 按它查找 */
	public Instance name(String name) {
		this.name = name;
		return this;
	}

	public Instance scope(InstanceScope scope) {
		this.scope = scope;
		return this;
	}

	public Class<?> getImplClass() {
		return implClass;
	}

	public Class<?> getToClass() {
		return toClass;
	}

	public String getName() {
		return name;
	}

	public InstanceScope getScope() {
		return scope;
	}
}
