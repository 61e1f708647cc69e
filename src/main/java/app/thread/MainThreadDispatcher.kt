/*
 * Holds a ThreadFinder, given at construction, as a private property.
 */
package app.thread

class MainThreadDispatcher(private val mainThreadFinder: ThreadFinder)
