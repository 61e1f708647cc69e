/*
 * Opens this app's own store listing when run, as the upgrade dialog's action.
 */
package app.notify;

class OpenAppStoreTask implements Runnable {
    @Override
    public void run() {
        AppStoreUtils.openStoreForSelf();
    }
}
