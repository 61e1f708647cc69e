// Stand-in service, the user store's part: the requests that the app makes at start-up and before sign-in (config,
// splash, marketing, A/B test groups, update check, notification history), answered plainly: no campaign, no update,
// the default groups, no notices.
package standin;

final class StartupRequests {

    private StartupRequests() {
    }

    static void register(ServiceServer server) {
    }
}
