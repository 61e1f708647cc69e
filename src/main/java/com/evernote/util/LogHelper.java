package com.evernote.util;

import logging.Logger;

/**
 * Writes a message to the given class logger at debug level.
 */
public final class LogHelper {
    private LogHelper() {
    }

    public static void log(Logger logger, String msg) {
        logger.debug(msg);
    }
}
