/*
 * Wraps Logger2 with level-named methods: instances hold a tag-bound Logger2 and log the string
 * form of any object, while the static companion methods format a message with Locale.US. Every
 * method except the instance log(level, msg) first asks Logger2 whether its fixed level is
 * loggable, and returns without building the message when it is not. Instances come only from
 * forClass or forName, because the constructor is private.
 */
package logging

import java.util.Locale

class TaggedLogger private constructor(private val tag : String) {

    fun debug(msg : Any?) {
        debugWithThrowable(msg, null)
    }

    fun error(msg : Any?) {
        errorWithThrowable(msg, null)
    }

    fun warn(msg : Any?) {
        warnWithThrowable(msg, null)
    }

    fun info(msg : Any?) {
        infoWithThrowable(msg, null)
    }

    /**
     * Passes the caller's level and this instance's tag straight through, with no loggable check
     * and no throwable.
     */
    fun log(level : Int, msg : String) {
        logger.log(level, tag, null, msg)
    }

    /**
     * The level 3 check comes before toString, so a costly toString is skipped when that level is
     * off; a null msg is logged as the text "null".
     */
    fun debugWithThrowable(msg : Any?, throwable : Throwable?) {
        if (logger.isLoggable(3, null)) {
            logger.log(3, null, throwable, msg.toString())
        }

    }

    fun errorWithThrowable(msg : Any?, throwable : Throwable?) {
        if (logger.isLoggable(6, null)) {
            logger.log(6, null, throwable, msg.toString())
        }
    }

    /**
     * Follows the same pattern at level 7, the highest level any method here uses.
     */
    fun wtf(msg : Any?, throwable: Throwable?) {
        if (logger.isLoggable(7, null)) {
            logger.log(7, null, throwable, msg.toString())
        }
    }

    fun warnWithThrowable(msg : Any?, throwable : Throwable?) {
        if (logger.isLoggable(5, null)) {
            logger.log(5, null, throwable, msg.toString())
        }

    }

    fun infoWithThrowable(msg : Any?, throwable : Throwable?) {
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, throwable, msg.toString())
        }

    }

    companion object {
        @JvmStatic
        fun verbose(string: String, vararg infoArgs: Any?) {
            // The check comes first, so String.format, and any argument's toString, runs only when
            // the message will be logged; Locale.US keeps number formatting the same on every
            // device.
            if (Logger2.isLoggable(2, null)) {
                Logger2.log(2, null, null, String.format(Locale.US, string, *infoArgs))
            }
        }

        @JvmStatic
        fun debug(string: String, vararg infoArgs: Any?) {
            if (Logger2.isLoggable(3, null)) {
                Logger2.log(3, null, null, String.format(Locale.US, string, *infoArgs))
            }
        }

        @JvmStatic
        fun verboseWithThrowable(throwable: Throwable, string: String, vararg infoArgs: Any?) {
            if (Logger2.isLoggable(2, null)) {
                Logger2.log(2, null, throwable, String.format(Locale.US, string, *infoArgs))
            }
        }

        @JvmStatic
        fun info(string: String, vararg infoArgs: Any?) {
            if (Logger2.isLoggable(4, null)) {
                Logger2.log(4, null, null, String.format(Locale.US, string, *infoArgs))
            }
        }

        @JvmStatic
        fun warn(string: String, vararg infoArgs: Any?) {
            if (Logger2.isLoggable(5, null)) {
                Logger2.log(5, null, null, String.format(Locale.US, string, *infoArgs))
            }
        }

        @JvmStatic
        fun error(string: String, vararg infoArgs: Any?) {
            if (Logger2.isLoggable(6, null)) {
                Logger2.log(6, null, null, String.format(Locale.US, string, *infoArgs))
            }
        }

        /**
         * Same as error, with the throwable passed to Logger2 alongside the formatted text.
         */
        @JvmStatic
        fun errorWithThrowable(throwable: Throwable, str: String, vararg objArr: Any?) {
            if (Logger2.isLoggable(6, null)) {
                Logger2.log(6, null, throwable, String.format(Locale.US, str, *objArr))
            }
        }

        /** Logs [msg] as it is (no formatting) at DEBUG. */
        @JvmStatic
        fun d(msg: String) {
            if (Logger2.isLoggable(3, null)) {
                Logger2.log(3, null, null, msg)
            }
        }

        /** Logs [msg] as it is (no formatting) at INFO. */
        @JvmStatic
        fun logInfo(msg: String) {
            if (Logger2.isLoggable(4, null)) {
                Logger2.log(4, null, null, msg)
            }
        }

        /**
         * logMessage and log are plain aliases of logInfo.
         */
        @JvmStatic
        fun logMessage(msg: String) = logInfo(msg)

        @JvmStatic
        fun log(msg: String) = logInfo(msg)

        @JvmStatic
        fun forClass(cls: Class<*>): TaggedLogger {
            // The tag is the class's simple name, without its package.
            return TaggedLogger(cls.simpleName)
        }

        @JvmStatic
        fun forName(str: String): TaggedLogger {
            return TaggedLogger(str)
        }
    }

    /**
     * Built once from tag when the instance is created; every instance method logs through it.
     */
    private val logger: Logger2 = Logger2.forTag(tag)
}
