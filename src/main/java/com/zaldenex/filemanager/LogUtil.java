package com.zaldenex.filemanager;

import java.util.logging.Logger;

/**
 * java.util.logging loggers named after their class.
 */
public class LogUtil {

    private LogUtil() {
    }

    public static Logger getLogger(Class<?> cls) {
        return Logger.getLogger(cls.getName());
    }
}
