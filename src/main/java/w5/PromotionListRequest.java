/*
 * A plain mutable holder for the request's four strings: each field has one getter and one setter
 * that pass the value through unchecked, so a field stays null until its setter runs, and a later
 * call simply replaces what an earlier one stored.
 */
package w5;

/** Asks for the promotion list of the authenticated user on this device and client version. */
public class PromotionListRequest {
    private String authToken;
    private String deviceIdentifier;
    private String userAgent;
    private String version;

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getDeviceIdentifier() {
        return deviceIdentifier;
    }

    public void setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
