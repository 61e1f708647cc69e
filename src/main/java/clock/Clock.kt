package clock

/** The time source of checks that wait a while: the system clock, or a fixed one in tests. */
interface Clock {

    fun currentTimeMillis(): Long

    /** Whether [interval] ms have passed since [since] (a [currentTimeMillis] time). */
    fun hasElapsed(interval: Long, since: Long): Boolean = currentTimeMillis() - since >= interval

    companion object {
        @JvmField
        val SYSTEM: Clock = object : Clock {
            override fun currentTimeMillis(): Long = System.currentTimeMillis()
        }
    }
}
