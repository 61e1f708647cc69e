/*
 * Receives the loader's result: a filled list, or no shortcuts.
 */
package app.shortcut

interface ShortcutListener {
    fun onShortcutsLoaded(array: ArrayList<ShortcutItem>)

    fun onNoShortcuts()
}
