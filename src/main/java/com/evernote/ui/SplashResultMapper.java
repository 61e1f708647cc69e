/*
 * Passes each splash check result through unchanged and logs the oemResult and landingResult held
 * in the shared SplashCheckResults at that moment.
 */
package com.evernote.ui;

import io.reactivex.functions.Function;

/**
 * Logs which splash check reported first and passes its result on.
 */
class SplashResultMapper implements Function<Boolean, Boolean> {

    final HomeActivity.SplashCheckResults results;

    SplashResultMapper(HomeActivity.SplashCheckResults results) {
        this.results = results;
    }

    @Override
    public Boolean apply(Boolean result) {
        // Both fields are read when apply runs, not when the mapper is built.
        HomeActivity.log.debugWithThrowable("splash checks done - oemResult = " + results.oemResult
                + "; landingResult = " + results.landingResult, null);
        return result;
    }
}
