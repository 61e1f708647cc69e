package injector

/** Marks a class whose static setters hand a dependency to a field of another class (a hand-written members injector). */
interface FieldInjector
