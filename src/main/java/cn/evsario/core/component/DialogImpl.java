/*
 * Default IDialog implementation; its Context constructor makes Ioc pass in the application
 * context when it creates one.
 */
package cn.evsario.core.component;

import android.content.Context;

/**
 * IDialog 的默认实现，由 IoC 容器以应用上下文创建
 */
public class DialogImpl implements IDialog {

	private final Context context;

	public DialogImpl(Context context) {
		this.context = context;
	}
}
