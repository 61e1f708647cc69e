/*
 * Single source that loads a stored note's ENML for one guid and emits its parsed parts. It opens
 * the account provider's ENML stream twice. The first pass reads the whole text. The second feeds
 * the pull parser, because parseEnmlParts needs both a reader and the full text to cut the
 * document apart. The map is emitted on success; a null parse result ends in onError.
 */
package app.export.enml;

import com.evernote.client.AbstractAccount;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Objects;

import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

class LoadEnmlSingle implements SingleOnSubscribe<Map<String, Object>> {
    final NoteSyncManager exporter;
    final AbstractAccount account;
    final String noteGuid;
    final boolean forceRefresh;

    LoadEnmlSingle(NoteSyncManager exporter, AbstractAccount account, String noteGuid, boolean forceRefresh) {
        this.exporter = exporter;
        this.account = account;
        this.noteGuid = noteGuid;
        this.forceRefresh = forceRefresh;
    }

    @Override // io.reactivex.SingleOnSubscribe
    public void subscribe(SingleEmitter<Map<String, Object>> singleEmitter) throws Exception {
        // Fields are copied to locals before use; the null check fails fast when no manager was
        // given.
        NoteSyncManager localExporter = this.exporter;
        AbstractAccount localAccount = this.account;
        String localNoteGuid = this.noteGuid;
        boolean localForceRefresh = this.forceRefresh;
        Objects.requireNonNull(localExporter);
        String enmlText = null;
        BufferedReader bufferedReader = null;
        // Read the whole ENML as text first; it is parsed again from a fresh stream below.
        try {
            // Reads in 1024-character chunks into a StringBuilder until read returns -1.
            bufferedReader = new BufferedReader(new InputStreamReader(localAccount.getLinkedProvider().openEnmlStream(localNoteGuid, localForceRefresh)), 1024);
            StringBuilder builder = new StringBuilder();
            char[] buffer = new char[1024];
            while (true) {
                int read = bufferedReader.read(buffer);
                if (read == -1) {
                    break;
                }
                builder.append(buffer, 0, read);
            }
            enmlText = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                bufferedReader.close();
            }
        }
        NoteSyncManager localExporter2 = this.exporter;
        AbstractAccount localAccount2 = this.account;
        String localNoteGuid2 = this.noteGuid;
        boolean localForceRefresh2 = this.forceRefresh;
        Objects.requireNonNull(localExporter2);
        Map<String, Object> enmlParts;
        // try-with-resources closes the second stream once parsing returns, even if it throws.
        try (InputStreamReader enmlReader = new InputStreamReader(localAccount2.getLinkedProvider().openEnmlStream(localNoteGuid2, localForceRefresh2))) {
            enmlParts = NoteSyncManager.parseEnmlParts(this.exporter, enmlReader, enmlText);
        }
        if (enmlParts != null) {
            singleEmitter.onSuccess(enmlParts);
        } else {
            // A plain Exception signals failure with no detail; the caller cannot tell a read
            // error from a missing var block.
            singleEmitter.onError(new Exception());
        }
    }
}
