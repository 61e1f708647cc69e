package com.evernote.provider;

import com.evernote.util.ServiceLocator;

import java.io.File;
import java.io.FileNotFoundException;

import logging.TaggedLogger;

/**
 * Deletes the temporary files left in the unsaved notes path. Drafts live in their own
 * sub-directories (first three guid characters, then the guid), so only the loose files at the top
 * of the path are removed.
 */
class UnsavedNotesCleanupThread extends Thread {

    private static final TaggedLogger LOG = TaggedLogger.forName(UnsavedNotesCleanupThread.class.getSimpleName());

    @Override
    public void run() {
        try {
            File[] files = new File(ServiceLocator.file().getUnsavedNotesPath()).listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        } catch (FileNotFoundException e) {
            LOG.errorWithThrowable("no unsaved notes path", e);
        }
    }
}
