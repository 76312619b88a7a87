/*
 * Static wrappers over android.util.Log that tag each entry with the class's full name and prefix
 * the text with a millisecond timestamp, the level word and the class's simple name.
 */
package cn.mellerex.wepi.mclient.network;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyLog {
	/**
	 * One formatter shared by every method; the pattern gives year-month-day
	 * hours:minutes:seconds.milliseconds.
	 */
	private static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
	/**
	 * info(KeepAlive.class, "start") logs under tag cn.mellerex.wepi.mclient.network.KeepAlive the
	 * text "<timestamp> info [KeepAlive] : start".
	 */
	public static final void info(Class<?> clazz,String info){
		Log.i(clazz.getName(), df.format(new Date())+ " info ["+clazz.getSimpleName()+"] : "+info);
	}
	public static final void error(Class<?> clazz,String error,Throwable t){
		Log.e(clazz.getName(), df.format(new Date())+ " error ["+clazz.getSimpleName()+"] : "+error);
	}
	public static final void error(Class<?> clazz,String error){
		Log.e(clazz.getName(), df.format(new Date())+ " error ["+clazz.getSimpleName()+"] : "+error);
	}
	
	public static final void debug(Class<?> clazz,String info){
		Log.d(clazz.getName(), df.format(new Date())+ " debug ["+clazz.getSimpleName()+"] : "+info);
	}
	public static final void warn(Class<?> clazz,String info){
		Log.w(clazz.getName(), df.format(new Date())+ " warn ["+clazz.getSimpleName()+"] : "+info);
	}
}
