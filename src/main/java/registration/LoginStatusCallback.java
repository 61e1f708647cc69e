package registration;

import userstore.LoginInfo;

/** Receives the service's answer to a login name lookup ({@link PhoneLoginClient#checkLoginStatus}). */
public interface LoginStatusCallback {

    void onLoginStatus(LoginInfo loginStatus);
}
