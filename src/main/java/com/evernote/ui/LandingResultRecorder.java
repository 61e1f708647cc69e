package com.evernote.ui;

import io.reactivex.functions.Consumer;

/**
 * Records the landing check's result in the shared results.
 */
class LandingResultRecorder implements Consumer<Boolean> {

    final HomeActivity.SplashCheckResults results;

    LandingResultRecorder(HomeActivity.SplashCheckResults results) {
        this.results = results;
    }

    @Override
    public void accept(Boolean result) {
        results.landingResult = result;
    }
}
