package strategies

import strategy.Strategy

/** Strategy without a kernel. */
class SimpleStrategy(override val isPlus: Boolean) : Strategy
