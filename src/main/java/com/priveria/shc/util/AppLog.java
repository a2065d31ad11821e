/*
 * Sends tagged messages to SLF4J only while one static switch is on, and looks up a logger named
 * by the tag on each call. The switch starts off, so nothing is logged until setEnabled(true) is
 * called. The switch is shared across the whole process and is not synchronized. The exception
 * helpers write the exception's toString and then each stack frame as a separate error line.
 */
package com.priveria.shc.util;

import org.slf4j.LoggerFactory;

public class AppLog {
    /**
     * Every logging method reads this flag. While it is false, which is the default, calls are
     * dropped without any output.
     */
    private static boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        AppLog.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void debug2(String tag, String msg){
        if(enabled){
            LoggerFactory.getLogger(tag).debug(msg);
        }
    }

    public static void info2(String tag, String msg){
        if(enabled){
            LoggerFactory.getLogger(tag).info(msg);
        }
    }

    public static void warn2(String tag, String msg){
        if(enabled){
            LoggerFactory.getLogger(tag).warn(msg);
        }
    }

    public static void logException(String tag, Exception e) {
        if(enabled) {
            LoggerFactory.getLogger(tag).error(e.toString());
            // Each frame gets its own error call, so a trace of N frames gives N+1 lines. Only
            // this throwable's own frames are walked, not its causes.
            for(StackTraceElement element : e.getStackTrace()) {
                LoggerFactory.getLogger(tag).error(element.toString());
            }
        }
    }

    public static void logThrowable(String tag, Throwable e) {
        if(enabled) {
            LoggerFactory.getLogger(tag).error(e.toString());
            for(StackTraceElement element : e.getStackTrace()) {
                LoggerFactory.getLogger(tag).error(element.toString());
            }
        }
    }

    public static void logError(String tag, Error e) {
        if(enabled) {
            LoggerFactory.getLogger(tag).error(e.toString());
            for(StackTraceElement element : e.getStackTrace()) {
                LoggerFactory.getLogger(tag).error(element.toString());
            }
        }
    }

    public static void error2(String tag, String message){
        if(enabled){
            LoggerFactory.getLogger(tag).error(message);
        }
    }

    public static void errorWithException(String tag, String message, Exception e) {
        if(enabled) {
            LoggerFactory.getLogger(tag).error(message);
        }
    }

}
