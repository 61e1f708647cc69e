/*
 * Turns a suspend function into a new continuation that has not started yet and runs the function
 * once it is resumed. It also unwraps a continuation to its intercepted form. A compiled suspend
 * lambda makes its own copy. Any other function value gets a two-state wrapper: the first resume
 * calls the function with the wrapper as its continuation, and the second returns the value it was
 * resumed with. An empty completion context selects the restricted wrapper; any other context
 * selects ContinuationImpl, which carries that context.
 */
package kotlin.coroutines.intrinsics

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl

public fun <T> (suspend () -> T).createCoroutineUnintercepted(
    completion: Continuation<T>
): Continuation<Unit> {
    // A compiled suspend lambda is itself a BaseContinuationImpl, and create returns a new
    // instance bound to completion, so the lambda object is not reused as running state.
    val wrapped = (this as? BaseContinuationImpl)?.create(completion)
    if (wrapped != null) return wrapped
    val context = completion.context
    // This is an identity check. Only an empty context takes the restricted base; any other
    // context is passed to ContinuationImpl below so that it stays available.
    if (context === EmptyCoroutineContext)
        return object : RestrictedContinuationImpl(completion as Continuation<Any?>) {
            private var label = 0

            override fun invokeSuspend(result: Result<Any?>): Any? =
                when (label) {
                    // The first resume enters here. getOrThrow rethrows a failure passed in at
                    // start; otherwise the function is called with this wrapper and returns either
                    // its value or the suspension marker.
                    0 -> {
                        label = 1
                        result.getOrThrow()
                        (this@createCoroutineUnintercepted as Function1<Continuation<T>, Any?>).invoke(this)
                    }
                    // This state is reached only after the function suspended and then resumed
                    // this wrapper, so the result it brings is the coroutine's outcome.
                    1 -> {
                        label = 2
                        result.getOrThrow()
                    }
                    else -> error("This coroutine had already completed")
                }
        } else
        return object : ContinuationImpl(completion as Continuation<Any?>, context) {
            private var label = 0

            override fun invokeSuspend(result: Result<Any?>): Any? =
                when (label) {
                    0 -> {
                        label = 1
                        result.getOrThrow()
                        (this@createCoroutineUnintercepted as Function1<Continuation<T>, Any?>).invoke(this)
                    }
                    1 -> {
                        label = 2
                        result.getOrThrow()
                    }
                    else -> error("This coroutine had already completed")
                }
        }
}

public fun <R, T> (suspend R.() -> T).createCoroutineUnintercepted(
    receiver: R,
    completion: Continuation<T>
): Continuation<Unit> {
    val wrapped = (this as? BaseContinuationImpl)?.create(receiver, completion)
    if (wrapped != null) return wrapped
    val context = completion.context
    if (context === EmptyCoroutineContext)
        return object : RestrictedContinuationImpl(completion as Continuation<Any?>) {
            private var label = 0

            override fun invokeSuspend(result: Result<Any?>): Any? =
                when (label) {
                    0 -> {
                        label = 1
                        result.getOrThrow()
                        (this@createCoroutineUnintercepted as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
                    }
                    1 -> {
                        label = 2
                        result.getOrThrow()
                    }
                    else -> error("This coroutine had already completed")
                }
        } else
        return object : ContinuationImpl(completion as Continuation<Any?>, context) {
            private var label = 0

            override fun invokeSuspend(result: Result<Any?>): Any? =
                when (label) {
                    0 -> {
                        label = 1
                        result.getOrThrow()
                        (this@createCoroutineUnintercepted as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
                    }
                    1 -> {
                        label = 2
                        result.getOrThrow()
                    }
                    else -> error("This coroutine had already completed")
                }
        }
}

/**
 * Inside the cast, intercepted() resolves to ContinuationImpl's own member, because members win
 * over extensions, so this does not recurse; any other continuation comes back unchanged.
 */
public fun Continuation<*>.intercepted(): Continuation<*> = this.let {
    (it as? ContinuationImpl)?.intercepted() ?: it
}
