package clock

import random.RandomProvider

/** The sync scheduler's source of random delays (see RandomProvider). */
class RandomDelaySource : RandomProvider
