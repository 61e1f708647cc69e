package ui.progress

/** Steps of a flow the college login dialogs report to their host: start, a step value, stop. */
interface ProgressListener {
    fun onStart()

    fun onProgress(progress: Int)

    fun onStop()
}
