package random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import randomness.RandomSourceBase

/**
 * Random source backed by the current thread's [ThreadLocalRandom].
 */
class ThreadLocalRandomSource : RandomSourceBase() {

    /**
     * Read on every access rather than stored, so each caller gets its own thread's generator.
     */
    override val random: Random
        get() = ThreadLocalRandom.current()
}
