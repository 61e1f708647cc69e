/*
 * Rx completion action that only writes a debug line when the OEM engine observable finishes.
 */
package com.evernote.ui;

import io.reactivex.functions.Action;

class OemEngineDoneAction implements Action {

    @Override
    public void run() throws Exception {
        HomeActivity.LOGGER.debugWithThrowable("oemEngineObservable(): done", null);
    }
}
