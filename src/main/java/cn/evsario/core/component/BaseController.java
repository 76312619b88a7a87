/*
 * Gives controllers the default EventBus and repeatable subscribe and unsubscribe calls;
 * attachEvents checks registration first, so calling it again does not register twice.
 */
package cn.evsario.core.component;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

/**
 * 控制器基类：提供应用的 EventBus，attachEvents/detachEvents 注册或注销本控制器的事件订阅。
 */
public abstract class BaseController {

	public BaseController() {
	}

	public EventBus getEventBus() {
		return EventBus.getDefault();
	}

	/**
	 * 注册事件订阅；EventBus 2.4 对没有 onEvent* 方法的类会抛异常，这时不注册。
	 */
	public void attachEvents() {
		EventBus bus = getEventBus();
		if (!bus.isRegistered(this)) {
			try {
				bus.register(this);
			} catch (EventBusException e) {
				// 没有订阅方法
			}
		}
	}

	public void detachEvents() {
		EventBus bus = getEventBus();
		// Checking first makes detach a no-op for a controller that is not registered.
		if (bus.isRegistered(this)) {
			bus.unregister(this);
		}
	}
}
