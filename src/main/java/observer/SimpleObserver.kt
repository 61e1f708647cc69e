package observer

import observers.ObserverBase

/** An observer that ignores every event it does not override. */
abstract class SimpleObserver<T> : ObserverBase<T>()
