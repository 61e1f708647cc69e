/*
 * Builds an InvokeThread with the given name, class loader, daemon flag and priority, and
 * optionally starts it.
 */
package thread

object ThreadStarter {

    @JvmStatic
    fun startThread(
        start: Boolean = true,
        daemon: Boolean = false,
        contextClassLoader: ClassLoader,
        name: String,
        priority: Int = -1,
        action: () -> Unit
    ): Thread {
        return InvokeThread(action).apply {
            // False leaves the inherited daemon status untouched.
            if (daemon) isDaemon = daemon
            // The default of -1, or any value not above 0, leaves the thread's inherited priority.
            if (priority > 0) this.priority = priority
            this.name = name
            this.contextClassLoader = contextClassLoader
            if (start) this.start()
        }
    }
}
