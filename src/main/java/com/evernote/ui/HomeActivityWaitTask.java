package com.evernote.ui;

class HomeActivityWaitTask implements Runnable {

    final HomeActivity activity;

    HomeActivityWaitTask(final HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Blocks until the ads flow is done, then posts continueAfterAds to the UI thread. An
        // interruption also proceeds.
        synchronized (HomeActivity.notifyLock) {
            try {
                while (!activity.adsFlowDone) {
                    HomeActivity.notifyLock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HomeActivity.continueAfterAds(activity);
                }
            });
        }
    }
}
