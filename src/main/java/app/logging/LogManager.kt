/*
 * Installs the app-wide logging tree once and closes it at shutdown, moving through State from
 * INITIALIZED to SETUP to SHUTDOWN. setup asks the LogConfigProvider for a file tree and adds a
 * logcat tree on internal builds. It hands the result to Logger2 and removes filesDir/.logs in the
 * background. shutdown closes the file tree, and flushAndGetFiles flushes it before returning the
 * non-null entries of the file map.
 */
package app.logging

import android.content.Context
import android.util.Log
import com.evernote.android.arch.appstart.AppProcess
import com.evernote.android.arch.log.CompositeTree
import com.evernote.android.arch.log.DelegatingTree
import com.evernote.android.arch.log.FileTree
import com.evernote.android.arch.log.LogTree
import com.evernote.android.arch.log.LogcatTree
import com.evernote.android.arch.log.PriorityFilterTree
import java.io.File
import logging.Logger2
import java.util.concurrent.TimeUnit
import release.ReleaseType
import io.reactivex.Single
import io.reactivex.Completable
import io.reactivex.Scheduler
import io.reactivex.functions.Function

class LogManager constructor(
    internal val context: Context,
    private val fileTreeFactory: LogConfigProvider,
    private val releaseType: ReleaseType,
    private val logFiles: Map<AppProcess, File?>,
    private val ioScheduler: Scheduler
) {

    private var state = State.INITIALIZED

    /**
     * Stays null until setup runs, and remains null when the provider gives no file tree; then
     * only the logcat tree, if present, receives logs.
     */
    private var logger: FileTree? = null


    /**
     * Flush errors are dropped so the files are still returned. With no tree, the map is returned
     * at once, minus its null entries.
     */
    fun flushAndGetFiles(): Single<Map<AppProcess, File>> {
        return (logger?.flush()?.onErrorComplete() ?: Completable.complete())
            .andThen(Single.just(logFiles))
            .map(NonNullEntryMapper)
    }

    fun setup() {
        synchronized(state) {
            // Only the first call, made in INITIALIZED, does the work. Later calls, including any
            // after shutdown, only log a warning.
            if (state == State.INITIALIZED) {
                logger = fileTreeFactory.getConfig()

                val trees = mutableListOf<LogTree>().apply {
                    if (releaseType.isInternalBuild()) {
                        add(LogcatTree("EN"))
                    }
                    logger?.let { add(it) }
                }.toTypedArray()

                val reporter = DelegatingTree(CompositeTree(*trees))
                // Internal builds use Log.VERBOSE (2) as the PriorityFilterTree threshold; other
                // builds use Log.DEBUG (3).
                val logLevel = if (releaseType.isInternalBuild()) Log.VERBOSE else Log.DEBUG
                Logger2.setTree(PriorityFilterTree(logLevel, reporter))

                // The cleanup runs on ioScheduler without blocking setup, and onErrorComplete
                // swallows any error.
                io.reactivex.plugins.RxJavaPlugins.onAssembly(io.reactivex.internal.operators.completable.CompletableFromAction(FilesDirCleaner(this)))
                    .subscribeOn(ioScheduler)
                    .onErrorComplete()
                    .subscribe()

                state = State.SETUP
            } else {
                if (Logger2.isLoggable(Log.WARN, null)) {
                    Logger2.log(Log.WARN, null, null, "Calling setup() in the wrong state $state")
                }
            }
        }
    }

    fun shutdown() {
        synchronized(state) {
            when (state) {
                State.SETUP -> {
                    if (Logger2.isLoggable(Log.WARN, null)) {
                        Logger2.log(Log.WARN, null, null, "Shutting down logging")
                    }
                    // Closing blocks the calling thread. The state still becomes SHUTDOWN when
                    // there is no file tree.
                    logger?.let { tree ->
                        val completable = tree.close()
                        val observer = io.reactivex.internal.observers.BlockingMultiObserver<Any>()
                        completable.subscribe(observer)
                        // Waits at most five seconds for the file tree to close.
                        observer.blockingAwait(5L, TimeUnit.SECONDS)
                    }
                    state = State.SHUTDOWN
                }

                State.INITIALIZED -> {
                    if (Logger2.isLoggable(Log.WARN, null)) {
                        Logger2.log(Log.WARN, null, null, "Calling shutdown() in the wrong state $state")
                    }
                }

                // A repeated shutdown is silently ignored.
                State.SHUTDOWN -> {
                }
            }
        }
    }

    enum class State {
        INITIALIZED,
        SETUP,
        SHUTDOWN
    }

    private object NonNullEntryMapper : Function<Map<AppProcess, File?>, Map<AppProcess, File>> {

        override fun apply(fileMap: Map<AppProcess, File?>): Map<AppProcess, File> {
            // For example, {MAIN to a file, another process to null} becomes {MAIN to that file}.
            return fileMap.mapNotNull { (process, file) ->
                if (file == null) {
                    null
                } else {
                    process to file
                }
            }.toMap()
        }
    }
}
