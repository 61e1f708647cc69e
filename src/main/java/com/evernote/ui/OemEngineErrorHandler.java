/*
 * Error predicate for the OEM engine stream: it logs the throwable, sends timeout tracking events
 * that depend on the shared launch state, and returns true for every throwable.
 */
package com.evernote.ui;

import com.evernote.client.tracker.Tracker;
import com.evernote.engine.oem.OEMEngine;

import io.reactivex.functions.Predicate;
import logging.TaggedLogger;

class OemEngineErrorHandler implements Predicate {

    final HomeActivity.LaunchState state;

    OemEngineErrorHandler(final HomeActivity.LaunchState state) {
        this.state = state;
    }

    @Override
    public boolean test(Object o) throws Exception {
        Throwable throwable = (Throwable) o;
        TaggedLogger log = HomeActivity.LOGGER;
        log.errorWithThrowable("oemEngineObservable(): error", throwable);

        // A null shouldExtend means no answer arrived before the error, tracked as
        // check_message_timeout.
        if (state.shouldExtend == null) {
            log.debugWithThrowable("createTasksBlockingLaunch/run - OEMEngine - after delay mHasMessagesReturnValue is null", null);
            OEMEngine.getInstance();
            Tracker.trackEvent("app_communication", "and_oem_preload", "check_message_timeout");
        }
        Boolean shouldExtend = state.shouldExtend;
        // Reached only when the answer was true but blockUsage is still null, tracked as
        // get_message_timeout; a false or null answer skips it.
        if (shouldExtend != null && shouldExtend && state.blockUsage == null) {
            log.debugWithThrowable("createTasksBlockingLaunch/run - OEMEngine - after delay we were told we had messages but did not get the messages in time", null);

            OEMEngine.getInstance();
            Tracker.trackEvent("app_communication", "and_oem_preload", "get_message_timeout");
        }
        return true;
    }
}
