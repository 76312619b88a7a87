/*
 * Declares an empty public class that has no fields or methods.
 */
package cn.evsario.core.tool;

public class AndroidHook {
}
