package com.evernote.ui;

import io.reactivex.functions.Function;

/**
 * Records the OEM check's result in the shared results and passes it on.
 */
class OemResultRecorder implements Function<Boolean, Boolean> {

    final HomeActivity.SplashCheckResults results;

    OemResultRecorder(HomeActivity.SplashCheckResults results) {
        this.results = results;
    }

    @Override
    public Boolean apply(Boolean result) {
        results.oemResult = result;
        return result;
    }
}
