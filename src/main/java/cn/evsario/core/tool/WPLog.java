/*
 * Wraps android.util.Log, formatting each message with String.format before writing it, and is
 * reached through a lazily created singleton.
 */
package cn.evsario.core.tool;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

public class WPLog {

    public final static WPLog getInstance(){
        return WPLogHoder.instance;
    }

    /**
     * The holder class defers creating the instance until getInstance first touches it, and class
     * initialisation makes that creation happen once.
     */
    private static class WPLogHoder{
        public final static WPLog instance = new WPLog();
    }

    void init(Context appContext, boolean isFullDebug){

    }

    /**
     * message is a String.format pattern filled with args, so a literal percent sign must be
     * written %%; for example, d("T", "%s of %s", "1", "3") logs "1 of 3".
     */
    public void d(String tag, String message, String ... args){
        Object[] argObjs = copyVarArgs(args);
        Log.d(tag, (String.format(message,argObjs)));
    }

    @NonNull
    private Object[] copyVarArgs(String[] args) {
        Object[] argObjs = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            argObjs[i] = args[i];
        }
        return argObjs;
    }

    /**
     * Works like the form without tr, but also passes tr so that Log appends its stack trace.
     */
    public void d(String tag, Throwable tr, String message, String ... args){
        Object[] argObjs = copyVarArgs(args);
        Log.d(tag, String.format(message,argObjs), tr);
    }

    public void w(String tag, String message, String ... args){
        Object[] argObjs = copyVarArgs(args);

        Log.i(tag, String.format(message, argObjs));
    }

    public void w(String tag, Throwable tr, String message, String ... args){
        Object[] argObjs = copyVarArgs(args);
        Log.i(tag, String.format(message, argObjs), tr);
    }

    public void i(String tag, String message, String ... args){
        Object[] argObjs = copyVarArgs(args);

        Log.i(tag, String.format(message, argObjs));
    }

    public void i(String tag, Throwable tr, String message, String ... args){
        Object[] argObjs = copyVarArgs(args);
        Log.i(tag, String.format(message, argObjs), tr);
    }


    public void e(String tag, String message, String ... args){
        Object[] argObjs = copyVarArgs(args);
        Log.e(tag, (String.format(message,argObjs)));
    }


    public void e(String tag, Throwable tr, String message, String ... args){
        Object[] argObjs = copyVarArgs(args);
        Log.e(tag, (String.format(message,argObjs)), tr);
    }
}
