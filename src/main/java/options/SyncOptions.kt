package options

/** The account's sync options; every account shares the one instance. */
class SyncOptions private constructor() {
    companion object {
        private val instance = SyncOptions()

        @JvmStatic
        fun getInstance(): SyncOptions = instance
    }
}
