/*
 * Success handler for the draft export: calls the listener's onFinished only when the returned
 * string is non-empty; an empty result reports nothing.
 */
package app.export.enml;

import com.evernote.util.StringUtils;

import io.reactivex.functions.Consumer;

class ExportSuccessConsumer implements Consumer<String> {
    final NoteSyncManager exporter;

    ExportSuccessConsumer(NoteSyncManager exporter) {
        this.exporter = exporter;
    }

    @Override // io.reactivex.functions.Consumer
    public void accept(String str) throws Exception {
        if (!StringUtils.isEmptyText(str) && this.exporter.listener != null) {
            this.exporter.listener.onFinished();
        }
    }
}
