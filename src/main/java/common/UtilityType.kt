package common

/** Marks a class that holds only static helpers. */
interface UtilityType
