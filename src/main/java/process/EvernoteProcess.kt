package process

/** The app's own process: restart it or end it. */
interface EvernoteProcess {
    /** Restarts the app: opens its launch screen in a new task and ends this process. */
    fun execute()

    /** Ends this process. */
    fun killProcess()
}
