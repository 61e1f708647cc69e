package app.editor

/** Told the URL of the editor page to load, or that it could not be had. */
interface EditorLoadCallback {
    fun onLoaded(ceFileUrl: String)
    fun onError()
}
