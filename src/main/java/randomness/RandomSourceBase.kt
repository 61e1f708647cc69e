package randomness

import java.util.Random

/** A source of random numbers: subclasses give the generator to draw from. */
abstract class RandomSourceBase {
    abstract val random: Random
}
