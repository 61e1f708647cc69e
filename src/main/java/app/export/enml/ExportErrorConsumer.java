/*
 * Error handler for the draft export: reports any failure to the manager's listener with a null
 * message, dropping the throwable.
 */
package app.export.enml;

import io.reactivex.functions.Consumer;

class ExportErrorConsumer implements Consumer<Throwable> {
    final NoteSyncManager exporter;

    ExportErrorConsumer(NoteSyncManager exporter) {
        this.exporter = exporter;
    }

    @Override // io.reactivex.functions.Consumer
    public void accept(Throwable th) throws Exception {
        if (this.exporter.listener != null) {
            this.exporter.listener.onError(null);
        }
    }
}
