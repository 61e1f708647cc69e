package engine

/** The business part that a wrapped sync engine hands conflicts to. */
interface BusinessEngine
