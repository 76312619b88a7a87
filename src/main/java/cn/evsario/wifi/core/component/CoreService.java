/*
 * An IntentService that routes each incoming intent to a handler chosen by the intent's action
 * string. When the service is created, it loads the handler classes by name, maps each of their
 * actions to the class, and registers each class with the Ioc container. For each intent,
 * onHandleIntent looks up the action's class, gets an instance from Ioc and passes it the service
 * context and the intent. Several actions can share one handler class.
 */
package cn.evsario.wifi.core.component;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import cn.evsario.core.container.Instance;
import cn.evsario.core.container.Ioc;
import cn.evsario.utils.StringUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 核心服务
 * 
 */
public class CoreService extends IntentService {

	private static final String HANDLER_SUFFIX = "Handler";
	private static final String TAG = CoreService.class.getSimpleName();
	/**
	 * Action string to handler class; re-registering an action replaces its earlier class.
	 */
	private Map<String, Class<? extends ComponentActionHandler>> actionHandlerClasses;

	public CoreService() {
		super("CoreService");
		actionHandlerClasses = new LinkedHashMap<String, Class<? extends ComponentActionHandler>>();
	}

	/**
	 * Creates an IntentService. Invoked by your subclass's constructor.
	 * 
	 * @param name
	 *            Used to name the worker thread, important only for debugging.
	 */
	public CoreService(String name) {
		super(name);
		actionHandlerClasses = new LinkedHashMap<String, Class<? extends ComponentActionHandler>>();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Registration happens here, before any intent reaches onHandleIntent, so every lookup
		// sees the full table.
		initActionHandlers();
	}

	private void initActionHandlers() {
		addActionHandler(
				"cn.evsario.wifi.core.component.actionhandler.NotifyActionHandler",
				Instance.InstanceScope.SCOPE_SINGLETON, "CORE_ACTION_WIFI_DETECT",
				"CORE_ACTION_WIFI_NOTIFY_ADD",
				"CORE_ACTION_WIFI_NOTIFY_REMOVE");
		addActionHandler(
				"cn.evsario.wifi.core.component.actionhandler.WifiKeepliveActionHandler",
				Instance.InstanceScope.SCOPE_SINGLETON, "CORE_ACTION_WIFI_START_KEEPLIVE",
				"CORE_ACTION_WIFI_CANCLE_KEEPLIVE",
				"CORE_ACTION_WIFI_LOGIN", "CORE_ACTION_WIFI_COVER");
		addActionHandler(
				"cn.evsario.wifi.my.component.actionhandler.CheckVersionActionHandler",
				Instance.InstanceScope.SCOPE_SINGLETON, "CORE_ACTION_CHECKVERSION",
				"CORE_ACTION_CHECKVERSION_INIT");
	}

	/**
	 * A class name that cannot be loaded only logs an error and leaves its actions unmapped, so
	 * service creation does not fail.
	 */
	private void addActionHandler(String className,
			Instance.InstanceScope scope, String... actions) {
		try {
			Class<?> handlerClass = Class.forName(className);
			for (String action : actions) {
				actionHandlerClasses.put(action,
						(Class<? extends ComponentActionHandler>) handlerClass);
			}
			// Binds the class once under its fully qualified name with the given scope, however
			// many actions point to it, so Ioc.get can supply it later.
			Ioc.bind(handlerClass).name(handlerClass.getName()).scope(scope);
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "无法找到类：" + className, e);
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		Log.w(TAG, "核心服务调用动作: " + action);
		// An intent with no action is ignored without a warning, while an unknown action is logged
		// and dropped.
		if (!StringUtils.isEmpty(action)) {
			ComponentActionHandler handler = getActionHandler(action);
			if (handler != null) {
				handler.handle(this, intent);
			} else {
				Log.w(TAG, "no handler for action: " + action);
			}
		}
	}

	@SuppressWarnings("unchecked")
	protected ComponentActionHandler getActionHandler(String action) {
		ComponentActionHandler instance = null;
		Class<? extends ComponentActionHandler> clz = actionHandlerClasses
				.get(action);
		if (clz != null) {
			try {
				// If creating the instance fails, the error is logged and null is returned, which
				// onHandleIntent reports as no handler.
				instance = Ioc.get(clz);
			} catch (Exception e) {
				Log.e(TAG, "获取action handler实例失败：" + clz, e);
			}
		}
		return instance;
	}

}
