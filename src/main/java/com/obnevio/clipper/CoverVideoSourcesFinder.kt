/*
 * Runs the bundled FindCoverVideoSources.js in the clipper's page after substituting its
 * placeholders. The JSON it returns becomes an EldarenClipResultBean, which is handed to
 * WebViewClipper.deliverResult. A script error, a null result, or any exception while parsing or
 * delivering is reported to the delegate as JAVASCRIPT_ERROR. Every path ends with resetState, so
 * the clipper is ready for the next clip.
 */
package com.obnevio.clipper

import com.evernote.Evernote
import com.google.gson.Gson
import com.obnevio.extensions.evaluateJavaScriptFileStream
import com.obnevio.eldaren.clip.EldarenClipResultBean
import logging.Logger2 as Logger

class CoverVideoSourcesFinder(private val clipper: WebViewClipper) : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        val context = Evernote.getEvernoteApplicationContext()
        val assets = context.assets
        clipper.evaluateJavaScriptFileStream(
            assets,
            "clipper/FindCoverVideoSources.js",
            ScriptPlaceholderReplacer,
        ) { result, jsError ->
            if (jsError != null) {
                clipper.delegate?.clipFailed(WebViewClipper.ClipErrorType.JAVASCRIPT_ERROR, clipper.pageTitle)
                clipper.resetState()
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, "findCoverVideoSources fail reason is $jsError")
                }
            } else {
                try {
                    // A script that completes but yields nothing is treated the same as a script
                    // error.
                    if (result == null) {
                        clipper.delegate?.clipFailed(WebViewClipper.ClipErrorType.JAVASCRIPT_ERROR, clipper.pageTitle)
                        clipper.resetState()
                    } else {
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "findCoverVideoSources result = $result")
                        }
                        val eldarenClipResultBean: EldarenClipResultBean =
                            Gson().fromJson(result, EldarenClipResultBean::class.java)
                        // The reset comes after delivery, so deliverResult runs before the
                        // clipper's state is cleared.
                        WebViewClipper.deliverResult(clipper, eldarenClipResultBean)
                        clipper.resetState()

                    }
                } catch (ex: Exception) {
                    // Catches Gson parse failures and anything thrown by deliverResult; both are
                    // reported as JAVASCRIPT_ERROR.
                    if (Logger.isLoggable(6, null)) {
                        Logger.log(6, null, null, "findCoverVideoSources fail reason is $ex")
                    }
                    clipper.delegate?.clipFailed(WebViewClipper.ClipErrorType.JAVASCRIPT_ERROR, clipper.pageTitle)
                    clipper.resetState()
                }
            }

        }
    }

    object ScriptPlaceholderReplacer : (String) -> String {
        /**
         * Replaces every literal $1 and $2 in the script text with fixed values.
         */
        override fun invoke(javascript: String): String = javascript.replace("\$1", "168").replace("\$2", "126")
    }
}
