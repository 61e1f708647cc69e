/*
 * Runnable that ZYNoteService queues from onStartCommand; it throws NullPointerException if the
 * service's notebook manager is still null, otherwise calls ReaderTaskManager.start(1).
 */
package com.obnevio.discoveryinxiang.exportnote.service;

import java.util.Objects;

import reader.ReaderTaskManager;

class ExportTask implements Runnable {
    private final ZYNoteService service;

    ExportTask(ZYNoteService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Objects.requireNonNull(service.notebookManager);
        ReaderTaskManager.getInstance().start(1);
    }
}
