/*
 * Forwards LiveData export-state changes to an ExportHandler. State 0 shows the exporting state,
 * states 1 and 2 report a result code, and null or other values do nothing.
 */
package com.obnevio.eldaren.export

import androidx.lifecycle.Observer
import logging.Logger2 as Logger

internal class ExportStateObserver<T>(private val exportHandler: ExportHandler) : Observer<T> {

    override fun onChanged(stateExport: T?) {
        // The value is cast to Int?, so the observed data must hold Int values. A null value
        // reaches the else branch.
        val state = stateExport as Int?
        val logger = Logger.shared
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "app_router" + "EldarenExport#${exportHandler.tag} initHandler mStateExport $state")
        }
        when (state) {
            0 ->
                exportHandler.showStateExporting()
            // State 1 is success (code 0); state 2 is a failure with the view model's errorCode.
            1 ->
                exportHandler.onExportResult(0)
            2 ->
                exportHandler.onExportResult(exportHandler.obtainViewModel().errorCode)
            else -> {
            }
        }
    }
}
