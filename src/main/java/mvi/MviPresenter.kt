package mvi

/** A presenter that takes its intents from a view while the view is attached. */
interface MviPresenter {

    /** Starts taking intents from [view]. */
    fun attachView(view: Any)

    /** Stops taking intents from the view given to [attachView]. */
    fun detachView()
}
