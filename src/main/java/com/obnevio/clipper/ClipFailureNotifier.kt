/*
 * Reports a clip failure of the given type, with the page title, to the clipper's delegate. The
 * clipper's state is reset in finally, so the reset happens even if the delegate throws.
 */
package com.obnevio.clipper

class ClipFailureNotifier(
    private val clipper: WebViewClipper,
    private val errorType: WebViewClipper.ClipErrorType
) : Runnable {
    override fun run() {
        try {
            clipper.delegate?.clipFailed(errorType, clipper.pageTitle)
        } catch (ex: Exception) {
            throw IllegalStateException(ThrowableSupplier(ex).toString())
        } finally {
            clipper.resetState()
        }
    }

    class ThrowableSupplier(private val ex: Exception) : () -> Exception {
        override fun invoke(): Exception = ex
    }
}
