// Stand-in for the maker's userstore thrift struct LoginInfo (the user store's answer to a login lookup):
// only the members the app calls.
package userstore;

public class LoginInfo {
    private LoginStatus loginStatus;
    private IdentityInfo identityInfo;

    public LoginStatus getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(LoginStatus loginStatus) {
        this.loginStatus = loginStatus;
    }

    public IdentityInfo getIdentityInfo() {
        return identityInfo;
    }

    public void setIdentityInfo(IdentityInfo identityInfo) {
        this.identityInfo = identityInfo;
    }

    /** The identity the login name resolved to. */
    public static class IdentityInfo {
        private Identity identity;

        public Identity getIdentity() {
            return identity;
        }

        public void setIdentity(Identity identity) {
            this.identity = identity;
        }
    }

    /** One identity of a user: its kind and its state on the service. */
    public static class Identity {
        private IdentityType type;
        private IdentityStatus status;

        public IdentityType getType() {
            return type;
        }

        public void setType(IdentityType type) {
            this.type = type;
        }

        public IdentityStatus getStatus() {
            return status;
        }

        public void setStatus(IdentityStatus status) {
            this.status = status;
        }
    }
}
