/*
 * Turns one log entry into the text that Log appends to the file.
 */
package cn.evsario.core.tool.logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 写入日志文件的一行的格式
 */
public abstract class LogFormatter {

	public abstract String format(Log.LEVEL level, String tag, String msg, Throwable tr);

	/**
	 * IDEA 风格：时间 级别/tag: 消息，随后是异常栈
	 */
	public static class IDEAFormatter extends LogFormatter {

		@Override
		public String format(Log.LEVEL level, String tag, String msg, Throwable tr) {
			StringBuilder sb = new StringBuilder();
			sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
			// Only the first letter of the level is written; an ERROR from tag Net with message
			// timeout gives "E/Net: timeout" after the timestamp.
			sb.append(' ').append(level.name().charAt(0)).append('/').append(tag).append(": ").append(msg);
			if (tr != null) {
				StringWriter sw = new StringWriter();
				// The stack trace is captured as a string so that it lands in the same entry,
				// after a newline.
				tr.printStackTrace(new PrintWriter(sw));
				sb.append('\n').append(sw.toString());
			}
			return sb.toString();
		}
	}
}
