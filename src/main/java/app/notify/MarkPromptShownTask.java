/*
 * Marks the notification prompt as shown, so showNotifyPrompt skips it from then on.
 */
package app.notify;

import com.evernote.Pref;

class MarkPromptShownTask implements Runnable {
    @Override
    public void run() {
        Pref.NOTIFY_GUIDE_SHOWN.set(true);
    }
}
