package com.evernote.util

import android.content.Context
import android.content.Intent
import android.os.Build
import com.evernote.client.AbstractAccount
import logging.TaggedLogger
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * Logging helpers: long messages, intents, and the device and diagnostic lines that go at the top
 * of a log sent by the user.
 */
object IntentUtils {

    /** Ends a section of a sent log. */
    const val SEPARATOR = "\n"

    /** Logcat drops the rest of a line longer than about 4 KB. */
    private const val MAX_LOG_LINE = 4000

    private val diagnostics = ConcurrentHashMap<String, String>()

    @JvmStatic
    fun log(logger: TaggedLogger, message: String?) = logger.debug(message)

    @JvmStatic
    fun logString(logger: TaggedLogger, message: String?) = logger.debug(message)

    @JvmStatic
    fun logMessage(logger: TaggedLogger, message: String?) = logger.debug(message)

    @JvmStatic
    fun logInfo(logger: TaggedLogger, message: String?) = logger.info(message)

    /** Logs [message] after the name of the method it comes from. */
    @JvmStatic
    fun logDebug(logger: TaggedLogger, method: String, message: String?) = logger.debug("$method $message")

    /** Logs [message] in pieces short enough for logcat to keep whole. */
    @JvmStatic
    fun logLongMessage(logger: TaggedLogger, message: String) {
        var start = 0
        do {
            logger.debug(message.substring(start, minOf(message.length, start + MAX_LOG_LINE)))
            start += MAX_LOG_LINE
        } while (start < message.length)
    }

    /** The intent's action, data, type, flags and extras on one line. */
    @JvmStatic
    fun describeIntent(intent: Intent?): String {
        if (intent == null) {
            return "null"
        }
        val extras = intent.extras
        val extrasText = extras?.keySet()?.joinToString(", ", "{", "}") { "$it=${extras.get(it)}" } ?: "{}"
        return "action=${intent.action} data=${intent.dataString} type=${intent.type} " +
            "flags=0x${Integer.toHexString(intent.flags)} extras=$extrasText"
    }

    /** Keeps a value to report in sent logs under [key]. */
    @JvmStatic
    fun putDiagnosticValue(key: String, value: String?) {
        diagnostics[key] = value.toString()
    }

    /** Device, system and app version, and with [withDiagnostics] the kept diagnostic values, one per line. */
    @JvmStatic
    fun getDeviceInfo(context: Context, withDiagnostics: Boolean): String {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        val info = StringBuilder()
            .append("Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n')
            .append("Android: ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(")\n")
            .append("App: ").append(packageInfo.versionName).append('\n')
        if (withDiagnostics) {
            for ((key, value) in diagnostics) {
                info.append(key).append(": ").append(value).append('\n')
            }
        }
        return info.toString()
    }

    /**
     * Writes [log] to a new file in the account's temp folder and returns it; with a [noteGuid], the note's stored
     * content (its ENML; a [linked] note's from the linked notes' folder) follows the log.
     */
    @JvmStatic
    fun createLogFile(account: AbstractAccount, context: Context, log: String, noteGuid: String?, linked: Boolean): File {
        val dir = File(ServiceLocator.file().getUserTempPath(account.userId))
        dir.mkdirs()
        val file = File(dir, "log_" + System.currentTimeMillis() + ".txt")
        file.writeText(log)
        noteGuid?.let { guid -> account.contentHelper().openNoteContent(guid, linked).use { file.appendBytes(it.readBytes()) } }
        return file
    }
}
