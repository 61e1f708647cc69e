/*
 * Singleton object implementing ThreadFinder, declaring no members of its own.
 */
package app.thread

object MainThreadFinder : ThreadFinder
