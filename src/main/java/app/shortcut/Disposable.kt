package app.shortcut

interface Disposable {
    /**
     * Releases held resources; ShortcutLoader's implementation currently does nothing.
     */
    fun destroy();
}
