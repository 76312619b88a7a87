/*
 * Fills an object's @Inject fields from the Ioc container, walking from its runtime class up
 * through its superclasses. Ioc calls it on each object it creates, and the base activity and
 * fragment call it in onCreate. Because Ioc.get can create and inject further objects, injection
 * may recurse through the object graph.
 */
package cn.evsario.core.container;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import cn.evsario.core.container.annotation.FieldsInjectable;
import cn.evsario.core.container.annotation.Inject;

/**
 * 域注入：为对象（含父类）中所有 @Inject 域从 Ioc 取实例并赋值，
 * 先按 name，再按 alias，最后按域的类型查找；全部注入后回调 FieldsInjectable.injected()。
 */
public final class IocInjecter {

	private IocInjecter() {
	}

	public static void inject(Object target) {
		Class<?> clz = target.getClass();
		// Stops at the first platform class, so fields of Android and JDK superclasses are never
		// scanned.
		while (clz != null && clz != Object.class && !isFrameworkClass(clz)) {
			for (Field field : clz.getDeclaredFields()) {
				Inject inject = field.getAnnotation(Inject.class);
				// Static fields are skipped even when annotated.
				if (inject == null || Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				Object value = null;
				if (inject.name().length() > 0) {
					value = Ioc.get(inject.name());
				}
				if (value == null && inject.alias().length() > 0) {
					value = Ioc.get(inject.alias());
				}
				if (value == null) {
					value = Ioc.get(field.getType());
				}
				// A field that cannot be resolved keeps its current value instead of causing a
				// failure.
				if (value != null) {
					try {
						field.setAccessible(true);
						field.set(target, value);
					} catch (IllegalAccessException e) {
						throw new RuntimeException("注入失败：" + field, e);
					}
				}
			}
			clz = clz.getSuperclass();
		}
		// The callback runs once after every class level is processed, even if no field was
		// injected.
		if (target instanceof FieldsInjectable) {
			((FieldsInjectable) target).injected();
		}
	}

	private static boolean isFrameworkClass(Class<?> clz) {
		String name = clz.getName();
		// Support library classes also start with android., so the walk stops at AppCompatActivity
		// or the support Fragment.
		return name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.");
	}
}
