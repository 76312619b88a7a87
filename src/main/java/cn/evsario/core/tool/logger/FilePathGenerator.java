/*
 * Strategy that Log asks for a path before each file write; the daily subclass embeds today's
 * date, so output moves to a new file when the date changes.
 */
package cn.evsario.core.tool.logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 决定日志文件路径
 */
public abstract class FilePathGenerator {

	protected final String dir;
	protected final String filename;
	protected final String suffix;

	public FilePathGenerator(String dir, String filename, String suffix) {
		this.dir = dir;
		this.filename = filename;
		this.suffix = suffix;
	}

	public abstract String generateFilePath();

	/**
	 * 每天一个文件：dir/filename_yyyy-MM-dd.suffix
	 */
	public static class DateFilePathGenerator extends FilePathGenerator {

		public DateFilePathGenerator(String dir, String filename, String suffix) {
			super(dir, filename, suffix);
		}

		@Override
		public String generateFilePath() {
			// A new formatter on each call, since SimpleDateFormat is not thread-safe; Locale.US
			// keeps the digits ASCII.
			String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
			// suffix is appended as given, so it must include its dot; filename app with suffix
			// .log gives app_<date>.log under dir, as an absolute path.
			return new File(dir, filename + "_" + date + suffix).getAbsolutePath();
		}
	}
}
