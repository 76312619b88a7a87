/*
 * Static helpers: a linear int search from a start index and a join that delegates to TextUtils.
 */
package cn.evsario.utils;

import android.text.TextUtils;

/**
 * 数组工具类
 */
public final class ArrayUtils {

	private ArrayUtils() {
	}

	/**
	 * 从 startIndex 起查找 value 的下标，找不到返回 -1
	 */
	public static int indexOf(int[] array, int value, int startIndex) {
		if (array == null) {
			return -1;
		}
		// A negative start is clamped to 0; a start at or beyond the length finds nothing and
		// returns -1.
		for (int i = startIndex < 0 ? 0 : startIndex; i < array.length; i++) {
			if (array[i] == value) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 用分隔符连接各元素
	 */
	public static String join(String separator, String[] parts) {
		return TextUtils.join(separator, parts);
	}
}
