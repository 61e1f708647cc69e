package com.evernote.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Binder;

import com.evernote.Evernote;
import com.evernote.util.ServiceLocator;
import com.obnevio.websocket.service.WebSocketService;

import java.io.IOException;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.RuntimeEnvironment;

import app.network.ApiClient;
import standin.Accounts;
import standin.ServiceServer;

/**
 * A test's account signed in to the service stand-in, started in-process on a free port: the stand-in registers the
 * user, and the app's account holds its token and the stand-in's URL as its service URL, as sign-in leaves them.
 */
public class StandInSignIn implements TestRule {

    /**
     * The port of every test's stand-in in this JVM: clients that the app builds once per process (ChannelRepository)
     * keep the URL of the first test that used them.
     */
    private static int port;

    private final String email;
    public ServiceServer server;
    public Accounts.User user;
    public AbstractAccount account;

    /** Starts a stand-in on this JVM's port (a free one the first time). */
    public static ServiceServer startServer() throws IOException {
        ServiceServer server = ServiceServer.start(port);
        port = Integer.parseInt(server.url().substring(server.url().lastIndexOf(':') + 1));
        return server;
    }

    public StandInSignIn(String email) {
        this.email = email;
    }

    @Override
    public Statement apply(Statement test, Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                server = startServer();
                account = StandInAccounts.signIn(server, email, "secret");
                account.getAccountInfo().setNoteStoreUrl(server.url() + "/edam/note/s1", false); // as sign-in keeps it
                user = server.accounts.byToken(account.info().getAuthToken());
                ((Evernote) Evernote.getAppContext()).initializeLibraries(); // as once the privacy policy is agreed
                ServiceLocator.accountManager().setActiveAccount(account);
                ApiClient.getInstance().reset(); // the service clients take the signed-in account's URL
                // A signed-in account's screens bind the app's web socket service; the system connects it by its name.
                Application app = RuntimeEnvironment.getApplication();
                shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebSocketService.class), new Binder());
                try {
                    test.evaluate();
                } finally {
                    account.getDatabase().close();
                    server.stop();
                }
            }
        };
    }

    /** Saves a new note in the default notebook as NoteDraftSaver saves it; true when saved. */
    public boolean saveNote(String guid, String title) throws Exception {
        return saveNote(guid, title, "note");
    }

    /** Saves a new note with this text in the default notebook as NoteDraftSaver saves it; true when saved. */
    public boolean saveNote(String guid, String title, String text) throws Exception {
        long now = System.currentTimeMillis();
        com.evernote.note.composer.draft.NoteMetaInfo meta = new com.evernote.note.composer.draft.NoteMetaInfo().setGuid(guid)
                .setNotebookGuid(account.info().getDefaultNotebookGuid(), false).setTitle(title).setUserId(account)
                .setCreated(now).setUpdated(now);
        java.io.File content = new java.io.File(Evernote.getAppContext().getCacheDir(), guid + ".enml");
        java.nio.file.Files.write(content.toPath(), ("<en-note><div>" + text + "</div></en-note>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return new com.evernote.note.composer.draft.NoteDraft(meta, content, new java.util.ArrayList<>(), true,
                java.util.Collections::emptyList).save();
    }

    /** Runs the account's sync as the sync service runs a queued request; true when it ended done (not in error). */
    public boolean sync() {
        java.util.List<SyncEvent> ends = new java.util.ArrayList<>();
        io.reactivex.disposables.Disposable events = SyncService.observeEvent(SyncEvent.class)
                .filter(e -> e instanceof SyncEvent.SyncDone || e instanceof SyncEvent.SyncError).subscribe(ends::add);
        android.content.Intent intent = new SyncService.SyncOptions(account, false, SyncService.SyncMode.MANUAL, false)
                .toIntent(new android.content.Intent());
        ServiceLocator.accountManager().putAccountInIntent(intent, account);
        org.robolectric.Robolectric.buildService(SyncService.class).create().get().onHandleWork(intent);
        events.dispose();
        return ends.size() == 1 && ends.get(0) instanceof SyncEvent.SyncDone;
    }

    /** The note as the service holds it, read through the app's note store client (null when the service has none). */
    public tiers.ConflictInfo serviceNote(String guid) throws Exception {
        EvernoteSession session = EvernoteService.getSession(account);
        SyncConnection connection = session.getSyncConnection();
        try {
            return connection.getClient().getNote(session.getAuthenticationToken(), guid, false, false, false, false);
        } catch (tiers.NotFoundException e) {
            return null;
        } finally {
            connection.close();
        }
    }
}
