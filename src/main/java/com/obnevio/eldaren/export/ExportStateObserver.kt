package com.obnevio.eldaren.export

import androidx.lifecycle.Observer
import logging.Logger2 as Logger

internal class ExportStateObserver<in T>(private val exportHandler: ExportHandler) : Observer<T> {

    override fun onChanged(stateExport: T?) {
        // Casting fails for a non-Int T; a null state goes to the empty else branch and only logs.
        val state = stateExport as Int?
        val logger = Logger.shared
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "app_router" + "EldarenExport#${exportHandler.handlerName()} initHandler mStateExport $state")
        }
        when (state) {
            0 ->
                ExportHandler.handleIdleState(exportHandler)
            // State 1 clears the count to 0; state 2 shows the current exportCount().
            1 ->
                exportHandler.refreshExportCount(0)
            2 ->
                exportHandler.refreshExportCount(ExportHandler.exportStateOf(exportHandler).exportCount())
            else -> {
            }
        }
    }
}
