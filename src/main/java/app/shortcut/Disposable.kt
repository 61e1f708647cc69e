package app.shortcut

interface Disposable {
    /**
     * Releases held resources.
     */
    fun destroy();
}
