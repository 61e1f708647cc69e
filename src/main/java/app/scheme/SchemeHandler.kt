/*
 * Routes incoming scheme and notification URLs: each accepted one marks the launch as
 * scheme-driven, starts the app's launch activity, then defers the real work to a task posted
 * after a delay. The handler holds no state beyond its singleton instance.
 */
package app.scheme

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.annotation.RequiresApi
import card.SchemeLaunchState
import com.evernote.Evernote
import com.evernote.util.ServiceLocator
import org.jetbrains.anko.AnkoLogger
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class SchemeHandler : AnkoLogger {

    companion object {
        private var instance: SchemeHandler? = null
        fun getInstance(): SchemeHandler? = instance
        fun setInstance(instance: SchemeHandler?) {
            Companion.instance = instance
        }
        /**
         * A new handler is created only when none is set; an existing one is returned unchanged.
         */
        fun getOrCreateInstance(): SchemeHandler? {
            if (getInstance() == null) {
                synchronized(SchemeHandler::class.java) {
                    setInstance(SchemeHandler())
                }
            }
            return getInstance()
        }
    }

    @RequiresApi(3)
    fun handleSchemeUrl(schemeUrl: String) {
        val tag = loggerTag
        if (Log.isLoggable(tag, 4)) {
            Log.i(tag, schemeUrl)
        }

        SchemeLaunchState.launchedByScheme = true
        Evernote.getEvernoteApplicationContext().startActivity(Evernote.getEvernoteApplicationContext().packageManager.getLaunchIntentForPackage(Evernote.getEvernoteApplicationContext().packageName))

        when {
            // Group joins need a signed-in account and run on the main looper after 500 ms.
            schemeUrl.startsWith("yxbj://profile/joinGroup") -> {
                if (!android.support.v4.media.session.SessionUtils.isLoggedIn("ServiceLocator.accountManager()")) return

                Handler(Looper.getMainLooper()).postDelayed(JoinGroupTask(schemeUrl), 500)
            }
            schemeUrl.startsWith("yinxiangbiji://velvitra/join") || schemeUrl.startsWith("yinxiangbiji://velvitra/apply") -> {
                // The timer emits one item and completes after one second; the observer acts only
                // in onComplete, on the main thread.
                Observable.timer(1, TimeUnit.SECONDS)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(SpaceJoinObserver(schemeUrl))
            }
            else -> try {
                val accountManager = ServiceLocator.accountManager()

                //未登录的话就不显示哪展示的弹窗了
                if (!accountManager.isLoggedIn()) {
                    return
                }
                // Handler() binds to the calling thread's looper; on a thread without one it
                // throws, which the catch below only logs.
                Handler().postDelayed(SchemeDialogTask.instance, 500)

            } catch (e : Exception){
                val errorTag = loggerTag
                if (Log.isLoggable(errorTag, 4)) {
                    Log.i(errorTag, e.toString())
                }

            }
        }
    }

    @RequiresApi(3)
    fun handleNotifyUri(uri: Uri) {
        val uriStr = uri.toString()
        // Any other URI is ignored entirely, with no flag set and no launch; matching ones wait
        // 800 ms before the task runs.
        if (uriStr.startsWith("xg_eldaren://com.xg.push/notify_detail")) {
            SchemeLaunchState.launchedByScheme = true
            Evernote.getEvernoteApplicationContext().startActivity(Evernote.getEvernoteApplicationContext().packageManager.getLaunchIntentForPackage(Evernote.getEvernoteApplicationContext().packageName))
            Handler(Looper.getMainLooper()).postDelayed(NotifyDetailTask(uri), 800)
        }
    }

}
