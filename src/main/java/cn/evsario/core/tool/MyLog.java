/*
 * Logging helpers that write to logcat under the Config.WEPI tag when Config.DEBUG is set. Each
 * message is prefixed with the caller's simple class name. The error variants also append to a
 * daily crash file when Config.WRITE_LOG_FILE is set, and that does not depend on DEBUG.
 * getExceptionStack builds the text for an exception: device model, SDK and release, the frames,
 * and the deepest cause's full trace.
 */
package cn.evsario.core.tool;

import android.os.Build;
import android.util.Log;

import cn.evsario.utils.AndroidDeviceUtils;
import cn.evsario.utils.DateUtils;
import cn.evsario.wifi.config.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;

public class MyLog {

	public static final void info(Class<?> clazz, String info) {
		if (Config.DEBUG)
			Log.i(Config.WEPI, ">>>>>>>>>>>" + clazz.getSimpleName() + " " + info);
	}

	public static final void warn(Class<?> clazz, String info) {
		if (Config.DEBUG)
			Log.w(Config.WEPI, ">>>>>>>>>>>" + clazz.getSimpleName() + " " + info);
	}

	public static final void error(Class<?> clazz, String error, Throwable t) {
		if (Config.DEBUG)
			Log.e(Config.WEPI, DateUtils.getCurrentDateTimeYmdHms() + ">>>>>>>>>>>" + clazz.getSimpleName() + " " + error, t);
		if(Config.WRITE_LOG_FILE) saveCrashInfo2File(t, error, clazz);
	}

	public static final void error(Class<?> clazz, String error) {
		if (Config.DEBUG)
			Log.e(Config.WEPI, DateUtils.getCurrentDateTimeYmdHms() + ">>>>>>>>>>>" + clazz.getSimpleName() + " " + error);
		if(Config.WRITE_LOG_FILE) saveCrashInfo2File(null, error, clazz);
	}

	public static final void debug(Class<?> clazz, String info) {
		if (Config.DEBUG)
			Log.d(Config.WEPI, ">>>>>>>>>>>" + clazz.getSimpleName() + " " + info);
	}
	
	public static final String getCurrentTimeString(){
		Calendar calendar = Calendar.getInstance();
		// The month gets +1 because Calendar months are zero-based, so index 2 prints as 3. No
		// field is zero-padded, so minute 5 prints as "5".
		return calendar.get(Calendar.YEAR) +"-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH) + " " +
    	calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND) + ":" + calendar.get(Calendar.MILLISECOND);
	}

	/**
	* 保存错误信息到文件中
	* 
	* @param ex							捕获到错误
	* @param errorMsg			错误信息
	* @param cls						异常所在类
	*/
	private static void saveCrashInfo2File(Throwable ex, String errorMsg, Class<?> cls) {
		try {
			StringBuffer sb = new StringBuffer();
			
			// With an exception, only its stack text is written and errorMsg is left out; without
			// one, the line is "ClassName>>message".
			if(ex != null) {
				sb.append(getExceptionStack(ex));
			} else {
				sb.append(cls.getSimpleName() + ">>");
				sb.append(errorMsg);
			}
			
			sb.append("\r\n=====================================================================================\r\n");
			// A new file name is used for each day, and the stream opens in append mode, so all
			// entries from one day go to the same file.
			String fileName = "crash-" + DateUtils.getCurrentDateYmd() + ".log";

			if (AndroidDeviceUtils.isSDCardAvaiable()) {
				String path = Config.LOG_DIR;
				if(path == null && ex != null) {
					ex.printStackTrace();
				}
				
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				
				// Path and name are joined without a separator, so Config.LOG_DIR must end with
				// one.
				FileOutputStream fos = new FileOutputStream(path + fileName, true);
				fos.write(sb.toString().getBytes());
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String getExceptionStack(Throwable e) {
		StackTraceElement[] stackTraceElements = e.getStackTrace();
		StringBuffer result = new StringBuffer();
		result.append("Product Model: " + Build.MODEL + "," + Build.VERSION.SDK + "," + Build.VERSION.RELEASE + "   [" + DateUtils.getCurrentDateTimeYmdHms() + "]\n\n");
		result.append(e.toString() + "\n");
		// Walks the frames from last to first, so the outermost caller is printed first and the
		// throwing frame last.
		for (int index = stackTraceElements.length - 1; index >= 0; index--) {
			result.append("at [" + stackTraceElements[index].getClassName() + ",");
			result.append(stackTraceElements[index].getFileName() + ",");
			result.append(stackTraceElements[index].getMethodName() + ",");
			result.append(stackTraceElements[index].getLineNumber() + "]\r\n");
		}

		Throwable ourCause = e;
		int n = 0;
		// Follows getCause at most 20 levels. With no cause, ourCause stays e itself, and e's
		// standard trace is appended after the custom frames.
		while ((ourCause.getCause() != null) && (n < 20)) {
			n++;
			ourCause = ourCause.getCause();
		}

		StringWriter sw = new StringWriter();
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(sw);
			ourCause.printStackTrace(pw);
		} catch (Exception e1) {
		} finally {
			if (pw != null) {
				pw.flush();
				pw.close();
			}
			try {
				result.append("Caused by ").append(sw.toString());
				sw.close();
			} catch (IOException exp) {
			}
		}
		return result.toString();
	}
	
}
