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
}
