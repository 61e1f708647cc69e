// Stand-in service: the user store (/edam/user) and the start-up requests (config, splash, marketing, A/B tests, update check).
package standin;

final class UserStoreService {

    private UserStoreService() {
    }

    static void register(ServiceServer server) {
    }
}
