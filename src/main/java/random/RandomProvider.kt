package random

/** Source of the random delays the sync scheduler and its back-off timer are built with. */
interface RandomProvider
