package com.evernote.client;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.util.ServiceLocator;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

import app.network.ApiClient;
import standin.Accounts;
import standin.ServiceServer;

/**
 * A test's account signed in to the service stand-in, started in-process on a free port: the stand-in registers the
 * user, and the app's account holds its token and the stand-in's URL as its service URL, as sign-in leaves them.
 */
public class StandInSignIn implements TestRule {

    private final String email;
    public ServiceServer server;
    public Accounts.User user;
    public AbstractAccount account;

    public StandInSignIn(String email) {
        this.email = email;
    }

    @Override
    public Statement apply(Statement test, Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                server = ServiceServer.start(0);
                user = server.accounts.signIn(email, "secret");
                StandInInfo info = new StandInInfo(user.id, server.url());
                info.setUsername(email);
                info.setAuthToken(user.token, false);
                account = new InfoAccount(info);
                info.setAccount(account);
                ((Evernote) Evernote.getAppContext()).initializeLibraries(); // as once the privacy policy is agreed
                ServiceLocator.accountManager().setActiveAccount(account);
                ApiClient.getInstance().reset(); // the service clients take the signed-in account's URL
                try {
                    test.evaluate();
                } finally {
                    account.getDatabase().close();
                    server.stop();
                }
            }
        };
    }

    /** The stored info of the user, whose service URL is the stand-in's (http on 127.0.0.1). */
    private static final class StandInInfo extends UserAccountInfo {
        private final String url;

        StandInInfo(int userId, @NonNull String url) {
            super(userId);
            this.url = url;
        }

        @Override
        public String getServiceUrl() {
            return url;
        }
    }
}
