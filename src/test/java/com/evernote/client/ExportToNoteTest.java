package com.evernote.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.evernote.Evernote;
import com.evernote.android.room.entity.Solvira;
import com.evernote.android.room.types.KollectionType;
import com.evernote.util.ServiceLocator;
import com.obnevio.eldaren.export.viewmodel.ExportViewModel;
import com.obnevio.eldaren.repository.network.SolviraOperateNetRepository;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

@RunWith(RobolectricTestRunner.class)
public class ExportToNoteTest {

    @Rule
    public final StandInSignIn signIn = new StandInSignIn("exporter@example.org");

    @Test
    public void aCollectedItemExportedToANoteComesDownWithTheNextSync() throws Exception {
        // A collected page on the service, as the upload sends it (its meta, then its content).
        SolviraOperateNetRepository items = new SolviraOperateNetRepository();
        Solvira.SolviraBuilder builder = new Solvira.SolviraBuilder();
        builder.setGuid(Evernote.generateUuid());
        builder.setTitle("Green tea at home");
        builder.setType(KollectionType.WEB_PAGE);
        Solvira page = builder.build();
        assertTrue(items.saveSolvira(page).isSuccess());
        assertTrue(items.saveContent(page.getGuid(), "<p>Steep two minutes.</p><p>Use 80 degree water.</p>",
                new ArrayList<>(), page).isSuccess());

        // The item's export menu asks for a note; the export's state turns to done (1).
        ExportViewModel export = new ExportViewModel();
        export.requestExportToYXNote(page.getGuid());
        for (int i = 0; i < 100 && !Integer.valueOf(1).equals(export.getStateLiveData().getValue()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(Integer.valueOf(1), export.getStateLiveData().getValue());

        // The next sync brings the note into the default notebook, with the page's text.
        AbstractAccount account = signIn.account;
        account.getAccountInfo().setNoteStoreUrl(signIn.server.url() + "/edam/note/s1", false);
        assertEquals(SyncEvent2.SyncDone.class, sync(account).getClass());
        String guid;
        try (Cursor c = account.getDatabase().getReadableDatabase().rawQuery(
                "SELECT guid, notebook_guid FROM notes WHERE title=?", new String[]{"Green tea at home"})) {
            assertTrue(c.moveToFirst());
            guid = c.getString(0);
            assertEquals(account.info().getDefaultNotebookGuid(), c.getString(1));
        }
        File content = new File(account.getLinkedProvider().getNotePath(guid, false, false), "content.enml");
        String enml = new String(Files.readAllBytes(content.toPath()), StandardCharsets.UTF_8);
        assertTrue(enml, enml.contains("<div>Steep two minutes.</div><div>Use 80 degree water.</div>"));
    }

    /** Runs the account's sync as the sync service runs a queued request; returns how it ended. */
    private static SyncEvent2 sync(AbstractAccount account) {
        List<SyncEvent2> ends = new ArrayList<>();
        Disposable events = SyncService.observeEvent(SyncEvent2.class)
                .filter(e -> e instanceof SyncEvent2.SyncDone || e instanceof SyncEvent2.SyncError).subscribe(ends::add);
        Intent intent = new SyncService.SyncOptions(account, false, SyncService.SyncMode.MANUAL, false).toIntent(new Intent());
        ServiceLocator.accountManager().putAccountInIntent(intent, account);
        Robolectric.buildService(SyncService.class).create().get().onHandleWork(intent);
        events.dispose();
        assertEquals(1, ends.size());
        return ends.get(0);
    }
}
