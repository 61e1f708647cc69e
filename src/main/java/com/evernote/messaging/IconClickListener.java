package com.evernote.messaging;

/**
 * Runs once people were added to the thread and its info is loaded: with notes or notebooks shared
 * in the thread it asks whether to include them for the new people (dialog 3842), otherwise it goes
 * on to the topic check.
 */
class IconClickListener implements Runnable {
    final MessageThreadFragment fragment;
    final MessageThreadInfoFragment threadInfoFragment;

    IconClickListener(MessageThreadFragment fragment, MessageThreadInfoFragment threadInfoFragment) {
        this.fragment = fragment;
        this.threadInfoFragment = threadInfoFragment;
    }

    @Override
    public void run() {
        MessageThreadInfo info = threadInfoFragment.threadInfo;
        boolean hasSharedContent = (info.notes != null && !info.notes.isEmpty())
                || (info.notebooks != null && !info.notebooks.isEmpty());
        if (hasSharedContent) {
            fragment.betterShowDialog(3842);
        } else {
            fragment.checkIfSetTopicNeeded();
        }
    }
}
