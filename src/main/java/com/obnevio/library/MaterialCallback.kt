/*
 * Reports an import's ImportResult on success, or the result with a nullable cause on error.
 */
package com.obnevio.library

import model.ImportResult

interface MaterialCallback {
    fun onSuccess(result: ImportResult)
    fun onError(result: ImportResult, throwable: Throwable?)
}
