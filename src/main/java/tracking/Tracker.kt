package tracking

import values.ValuePair

/** A tracker over a pair of values; off until enabled is set. */
class Tracker(val pair: ValuePair) {
    var enabled: Boolean = false
}
