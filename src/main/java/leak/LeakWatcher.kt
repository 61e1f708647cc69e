package leak

/** The watcher of objects that should be collected soon; installed on test builds that ask for it. */
class LeakWatcher private constructor() {

    companion object {
        @JvmField
        val DEFAULT = LeakWatcher()
    }
}
