package app.thread

/** Finds the thread work is dispatched to (see MainThreadFinder). */
interface ThreadFinder
