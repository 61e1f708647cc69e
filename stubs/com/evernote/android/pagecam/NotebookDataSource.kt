// Stand-in for the page camera library's native library loader (a library of the product's maker, not taken
// from the registry; the name is the decompiler's). Its native code is stood in for by the plain Java of
// com.evernote.BCTransformExtension, so there is no library file to load: ensureLoaded only marks it loaded.
package com.evernote.android.pagecam

class NotebookDataSource private constructor() {

    @Volatile
    var isLoaded = false
        private set

    /** Loads the converter's library once; later calls do nothing. */
    fun ensureLoaded() {
        isLoaded = true
    }

    companion object {
        @JvmStatic
        val instance = NotebookDataSource()

        @JvmStatic
        fun initialize() {
            instance.ensureLoaded()
        }
    }
}
