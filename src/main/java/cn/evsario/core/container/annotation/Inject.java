/*
 * A field-only annotation kept at runtime, so reflection can read its optional name and alias
 * during injection.
 */
package cn.evsario.core.container.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Inject {
	/**
	 * 名称，可选，指定优先选用的实例名
	 */
	String name() default "";

	//别名，可选，用于补充实例候补名
	String alias() default "";
}
