package com.obnevio.extensions

import android.content.res.AssetManager
import android.webkit.WebView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

/**
 * Shared by every WebView that loads scripts; every read and write below is synchronized on this
 * instance.
 */
internal val scriptCache: ScriptCache by lazy { ScriptCache(20 * 1024 * 1024, 20 * 1024 * 1024) }

/**
 * Loads a script from the assets, drops comment lines and trailing "// " comments,
 * caches the result per file name and evaluates it in this WebView.
 */
fun WebView.evaluateJavaScriptFileStream(
        assetManager: AssetManager,
        filename: String,
        transform: ((String) -> String)?,
        onResult: ((String?, Throwable?) -> Unit)?
): Disposable {
    return Single.create<String> {
        var inputStream: InputStream? = null
        try {
            // A cache hit skips the asset read, so each file is read and stripped once until the
            // cache drops it.
            val cache = synchronized(scriptCache) {
                scriptCache[filename]
            }
            if (cache != null) {
                it.onSuccess(cache)
                return@create
            }
            inputStream = assetManager.open(filename)
            var readLine: String? = null
            val br = BufferedReader(InputStreamReader(inputStream), 8192)
            val sb = StringBuilder()
            while (br.readLine().also { readLine = it } != null) {
                // Trimming removes spaces and control characters at both ends. Lines are joined
                // with no newline, so every kept line must end a statement on its own.
                var s = readLine!!.trim { it <= ' ' }
                if (!s.startsWith("//")) {
                    if (s.contains("// ")) {
                        s = s.substring(0, s.indexOf("// "))
                    }
                    sb.append(s)
                }
            }
            val js = sb.toString()
            synchronized(scriptCache) {
                scriptCache.put(filename, js)
            }
            it.onSuccess(js)
        } catch (e: IOException) {
            it.onError(e)
        } finally {
            // Runs on every path; on a cache hit the stream was never opened and stays null.
            inputStream?.close()
        }
    }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ javascript ->
                val js = transform?.invoke(javascript) ?: javascript
                // observeOn puts this on the main thread, where WebView.evaluateJavascript has to
                // be called.
                evaluateJavascript(js, JsResultCallback(onResult))
            }, {
                onResult?.invoke(null, it)
            })
}
