/*
 * Predicate that Log consults before any output; returning true drops the entry.
 */
package cn.evsario.core.tool.logger;

/**
 * 日志过滤器：filter 返回 true 的日志不输出
 */
public abstract class LogFilter {

	public abstract boolean filter(Log.LEVEL level, String tag, String msg);

	/**
	 * 按级别过滤：低于给定级别的日志不输出
	 */
	public static class LevelFilter extends LogFilter {

		private final Log.LEVEL level;

		public LevelFilter(Log.LEVEL level) {
			this.level = level;
		}

		@Override
		public boolean filter(Log.LEVEL level, String tag, String msg) {
			// Compares enum order. With WARN as the threshold, VERBOSE, DEBUG and INFO are dropped
			// while WARN and ERROR are kept.
			return level.ordinal() < this.level.ordinal();
		}
	}
}
