/*
 * Looks up how a phone number may sign in. The service host, the signed form POST and the HTTP
 * call all run on the io scheduler. The JSON reply is mapped by toLoginInfo, and the callback runs
 * on the main thread. Success and failure both end in one onLoginStatus call; a failure passes a
 * LoginInfo built from an empty JSON object.
 */
package registration;

import com.evernote.android.edam.EDAMHashUtil;
import com.evernote.ui.helper.ServiceHostProvider;
import com.evernote.util.HttpUtil;
import com.evernote.util.MobileNumberService;
import com.evernote.util.ServiceLocator;

import org.json.JSONObject;

import java.util.concurrent.Callable;

import app.rx.RxSchedulers;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import okhttp3.FormBody;
import okhttp3.Request;
import userstore.IdentityStatus;
import userstore.IdentityType;
import userstore.LoginInfo;
import userstore.LoginStatus;

/**
 * Asks the service how a login name (here a phone number) can sign in. Written like the phone calls
 * of PhoneAuthUtil: the same service host, a signed form POST, the path named after the call.
 */
public class PhoneLoginClient {

    public void checkLoginStatus(final String phoneNumber, final LoginStatusCallback callback) {
        Single.fromCallable(new Callable<LoginInfo>() {
            @Override
            public LoginInfo call() throws Exception {
                // When logged in, the request goes to the account's own service URL; otherwise it
                // goes to the URL prefix plus the configured host.
                String shard = ServiceLocator.accountManager().isLoggedIn()
                        ? ServiceLocator.accountManager().getAccount().info().getServiceUrl()
                        : com.evernote.client.EvernoteService.getUrlPrefix() + ServiceHostProvider.getInstance().getHost();
                Request.Builder request = HttpUtil.newRequest(shard + "/CheckLoginStatus.action");
                FormBody.Builder form = new FormBody.Builder();
                form.add("username", phoneNumber);
                // The signature is the hex of a hash over "username=" plus the number, the same
                // text as the form's only field.
                MobileNumberService.addSignature(request, EDAMHashUtil.bytesToHex(EDAMHashUtil.hash("username=" + phoneNumber)));
                request.method("POST", form.build());
                return toLoginInfo(HttpUtil.executeForJson(request.build()));
            }
        })
                .subscribeOn(RxSchedulers.ioScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LoginInfo>() {
                    @Override
                    public void accept(LoginInfo info) {
                        callback.onLoginStatus(info);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        RegistrationState.logger.errorWithThrowable("checkLoginStatus failed", e);
                        // A failed lookup answers as an unknown name.
                        callback.onLoginStatus(toLoginInfo(new JSONObject()));
                    }
                });
    }

    /** Reads the reply's "loginStatus", "identityType" and "identityStatus" (enum names). */
    static LoginInfo toLoginInfo(JSONObject json) {
        LoginInfo info = new LoginInfo();
        // LoginStatus is PASSWORD only for the exact string "PASSWORD". Any other value, or a
        // missing key (optString then gives an empty string), becomes NOT_FOUND.
        info.setLoginStatus("PASSWORD".equals(json.optString("loginStatus")) ? LoginStatus.PASSWORD : LoginStatus.NOT_FOUND);
        LoginInfo.Identity identity = new LoginInfo.Identity();
        String type = json.optString("identityType");
        // Values are matched to enum names exactly, case included. A value that matches nothing
        // leaves the type unset.
        for (IdentityType t : IdentityType.values()) {
            if (t.name().equals(type)) {
                identity.setType(t);
            }
        }
        String status = json.optString("identityStatus");
        for (IdentityStatus s : IdentityStatus.values()) {
            if (s.name().equals(status)) {
                identity.setStatus(s);
            }
        }
        // Identity and IdentityInfo are always attached, even for an empty reply, so callers can
        // reach the identity without null checks on these two objects.
        LoginInfo.IdentityInfo identityInfo = new LoginInfo.IdentityInfo();
        identityInfo.setIdentity(identity);
        info.setIdentityInfo(identityInfo);
        return info;
    }
}
