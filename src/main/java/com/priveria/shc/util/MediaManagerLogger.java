/*
 * Passes the media manager's log callback on to AppLog under the fixed tag "MediaManager", so this
 * output also obeys AppLog's global switch. One lazily created instance is shared, and getInstance
 * builds it with double-checked locking on the volatile field.
 */
package com.priveria.shc.util;

import com.priveria.shc.mediamanager.NBExternalLoggerInterface;
import com.priveria.shc.mediamanager.NBLogLevel;

public class MediaManagerLogger extends NBExternalLoggerInterface {
    private static volatile MediaManagerLogger instance = null;

    public static MediaManagerLogger getInstance() {
        if (instance == null) {
            synchronized (MediaManagerLogger.class) {
                if (instance == null) {
                    instance = new MediaManagerLogger();
                }
            }
        }

        return instance;
    }

    private MediaManagerLogger() {

    }

    @Override
    public void printLog(NBLogLevel logLevel, String logContent) {
        // Verbose is mapped to debug. Any level that no branch matches is dropped.
        if (logLevel == NBLogLevel.NBLogLevelVerbose) {
            AppLog.debug2("MediaManager", logContent);
        } else if (logLevel == NBLogLevel.NBLogLevelInfo) {
            AppLog.info2("MediaManager", logContent);
        } else if (logLevel == NBLogLevel.NBLogLevelWarn) {
            AppLog.warn2("MediaManager", logContent);
        } else if (logLevel == NBLogLevel.NBLogLevelError) {
            AppLog.error2("MediaManager", logContent);
        }
    }

}
