/*
 * Static logging facade. Each call first passes the registered filters, any of which can drop it,
 * and then goes to logcat at the matching priority. When file output is on and a path generator is
 * set, the entry is also formatted and appended to the generated file. Configuration sits in
 * volatile static fields that setters may change at any time, while the filter list and file
 * writes are synchronized separately.
 */
package cn.evsario.core.tool.logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * 日志门面：输出到控制台（android.util.Log）和/或文件；
 * 可设置格式（LogFormatter）、过滤器（LogFilter）和日志文件路径（FilePathGenerator）。
 */
public final class Log {

	/** 日志级别，由低到高 */
	public enum LEVEL {
		VERBOSE, DEBUG, INFO, WARN, ERROR
	}

	private static volatile boolean sLog2Console = true;
	/**
	 * File output is off by default and needs both this flag and a path generator.
	 */
	private static volatile boolean sLog2File = false;
	private static volatile LogFormatter sFormatter = new LogFormatter.IDEAFormatter();
	private static volatile FilePathGenerator sPathGenerator;
	/**
	 * Guarded by its own monitor in both addLogFilter and log.
	 */
	private static final List<LogFilter> sFilters = new ArrayList<LogFilter>();

	private Log() {
	}

	public static void setLogFormatter(LogFormatter formatter) {
		sFormatter = formatter;
	}

	public static void setLog2ConsoleEnabled(boolean enabled) {
		sLog2Console = enabled;
	}

	public static void setLog2FileEnabled(boolean enabled) {
		sLog2File = enabled;
	}

	public static void setFilePathGenerator(FilePathGenerator generator) {
		sPathGenerator = generator;
	}

	public static void addLogFilter(LogFilter filter) {
		synchronized (sFilters) {
			sFilters.add(filter);
		}
	}

	public static void v(String tag, String msg) {
		log(LEVEL.VERBOSE, tag, msg, null);
	}

	public static void d(String tag, String msg) {
		log(LEVEL.DEBUG, tag, msg, null);
	}

	public static void d(String tag, String msg, Throwable tr) {
		log(LEVEL.DEBUG, tag, msg, tr);
	}

	public static void w(String tag, Throwable tr) {
		log(LEVEL.WARN, tag, "", tr);
	}

	public static void w(String tag, String msg, Throwable tr) {
		log(LEVEL.WARN, tag, msg, tr);
	}

	public static void e(String tag, String msg) {
		log(LEVEL.ERROR, tag, msg, null);
	}

	public static void e(String tag, String msg, Throwable tr) {
		log(LEVEL.ERROR, tag, msg, tr);
	}

	private static void log(LEVEL level, String tag, String msg, Throwable tr) {
		synchronized (sFilters) {
			for (LogFilter filter : sFilters) {
				// Any filter returning true suppresses the entry everywhere, console and file
				// alike.
				if (filter.filter(level, tag, msg)) {
					return;
				}
			}
		}
		if (sLog2Console) {
			log2Console(level, tag, msg, tr);
		}
		if (sLog2File && sPathGenerator != null) {
			log2File(level, tag, msg, tr);
		}
	}

	private static void log2Console(LEVEL level, String tag, String msg, Throwable tr) {
		switch (level) {
		case VERBOSE:
			android.util.Log.v(tag, msg, tr);
			break;
		case DEBUG:
			android.util.Log.d(tag, msg, tr);
			break;
		case INFO:
			android.util.Log.i(tag, msg, tr);
			break;
		case WARN:
			android.util.Log.w(tag, msg, tr);
			break;
		// ERROR, and any level not listed above, goes to Log.e.
		default:
			android.util.Log.e(tag, msg, tr);
			break;
		}
	}

	/**
	 * Synchronized on the class, so concurrent writers do not interleave lines in the same file.
	 */
	private static synchronized void log2File(LEVEL level, String tag, String msg, Throwable tr) {
		// The path is computed for each entry, so date-based generators switch files on their own.
		String path = sPathGenerator.generateFilePath();
		String text = sFormatter.format(level, tag, msg, tr);
		Writer writer = null;
		try {
			File file = new File(path);
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				// The mkdirs result is ignored; a failure shows up as an IOException when the file
				// is opened.
				dir.mkdirs();
			}
			// Opened in append mode and closed again for every line, so nothing stays buffered
			// between calls.
			writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
			writer.write(text);
			writer.write("\n");
		} catch (IOException e) {
			// Write errors go straight to logcat rather than back through this class, so they
			// cannot recurse.
			android.util.Log.w("Log", "写日志文件失败：" + path, e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
