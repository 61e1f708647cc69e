package com.evernote.ui;

class HomeActivityWaitTask implements Runnable {

    final HomeActivity activity;

    HomeActivityWaitTask(final HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Blocks until notifyLock is notified, then posts proceedToMain to the UI thread. An
        // interruption also proceeds.
        synchronized (HomeActivity.notifyLock) {
            try {
                HomeActivity.notifyLock.wait();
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
