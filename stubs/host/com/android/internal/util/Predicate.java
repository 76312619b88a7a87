/*
 * Host stand-in for com.android.internal.util.Predicate, which Fresco 0.8.1 links and which
 * Android removed in API 28 (Robolectric's android-all 35 lacks it). Compiled with the tests.
 */
package com.android.internal.util;

/**
 * 判断一个对象是否满足条件
 */
public interface Predicate<T> {

	boolean apply(T t);
}
