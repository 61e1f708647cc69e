package com.evernote.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.android.room.entity.Solvira;
import com.evernote.android.room.types.KollectionType;
import com.evernote.util.ServiceLocator;
import com.obnevio.eldaren.R;
import com.obnevio.eldaren.activity.SolviraWebPageDetailActivity;
import com.obnevio.eldaren.repository.network.SolviraOperateNetRepository;
import com.obnevio.eldaren.share.ShareDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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

        // The page's screen shares it (the user's number was bound on another device); its share dialog's
        // "Export to a note" runs the export, whose state reads done.
        signIn.user.phone = "13912345678";
        SolviraWebPageDetailActivity screen = Robolectric.buildActivity(SolviraWebPageDetailActivity.class,
                new Intent().putExtra("SOLVIRA_GUID", page.getGuid())).setup().get();
        waitFor(() -> loaded(screen));
        screen.shareSolvira();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_entry_export_to_yxnote).performClick();
        String done = screen.getString(R.string.txt_tip_export_success);
        waitFor(() -> {
            TextView state = ShadowDialog.getLatestDialog().findViewById(R.id.tv_state);
            return state != null && done.contentEquals(state.getText());
        });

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

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean loaded(SolviraWebPageDetailActivity screen) {
        try {
            return screen.getSolvira() != null;
        } catch (kotlin.UninitializedPropertyAccessException notYet) {
            return false;
        }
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
