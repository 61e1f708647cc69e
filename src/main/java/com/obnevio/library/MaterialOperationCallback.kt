/*
 * Reports an import outcome, with an optional throwable on failure.
 */
package com.obnevio.library

import model.ImportResult

interface MaterialOperationCallback {

    fun onSuccess(result: ImportResult)

    fun onFailure(result: ImportResult, throwable: Throwable?)

}
