package com.evernote.ui;

import functions.ActionRunnable;

class OemEngineDoneAction implements ActionRunnable {

    /**
     * Completion action for the OEM engine stream; it only logs.
     */
    @Override
    public void run() throws Exception {
        HomeActivity.LOGGER.debugWithThrowable("oemEngineObservable(): done", null);
    }
}
