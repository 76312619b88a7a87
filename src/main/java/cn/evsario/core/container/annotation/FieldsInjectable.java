/*
 * Declares one no-argument callback, injected(), for field-injected types.
 */
package cn.evsario.core.container.annotation;

public interface FieldsInjectable {
	/**
	 * 类注入所有注解域后的回调方法
	 */
	void injected();
}
