/*
 * Process-wide singleton that init installs as the default uncaught exception handler. It logs
 * each crash through MyLog and then forwards it to the handler that was in place before.
 */
package cn.evsario.core.tool;

import android.content.Context;

/**
 * 全局未捕获异常处理：把崩溃信息写入日志文件（MyLog），再交给原来的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashHandler INSTANCE = new CrashHandler();

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping itself on a repeated init stops the handler from forwarding to itself in an
		// endless loop.
		if (current != this) {
			mDefaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		MyLog.error(CrashHandler.class, "uncaught exception in " + thread.getName(), ex);
		// With no earlier handler, the crash is only logged.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
