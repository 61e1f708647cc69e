// Stand-in service, the user store's part: the requests that the app makes at start-up and at sign-in (config,
// splash, A/B test groups, update check, notification history, the collector's welcome), answered plainly in the
// shapes that their parsers read: no config values beyond the switches that the app's own screens read to show
// themselves, no splash campaign, no experiment (the default groups), no update, no notices.
package standin;

import java.util.Map;

final class StartupRequests {

    private StartupRequests() {
    }

    static void register(ServiceServer server) {
        // ConfigManager: the namespace's values as one JSON object: the switches that screens read to show themselves
        // (a user's home page closes at once without discovery_homepage_visible); the app's defaults stay for the rest.
        answer(server, "/configfiles/json/", "{\"discovery_homepage_visible\":true}");
        // SplashModel: isClear 1 drops a cached splash image and shows none.
        answer(server, "/third/marketing/getSplashScreen", "{\"isClear\":1}");
        // AbTestManager: no win group and no experiment data, so each test keeps its default group.
        answer(server, "/third/abtest/api/win/group", "{\"message\":\"ok\",\"code\":200,\"data\":null}");
        answer(server, "/third/abtest/api/participate/experiment", "{\"message\":\"ok\",\"code\":200,\"data\":null}");
        // AutoUpdateChecker: no newer version.
        answer(server, "/third/app/checkUpdate", "{\"updateFound\":false}");
        // NoticeRepository: no notices.
        answer(server, "/third/notification/notification/fetchHistoryNotices",
                "{\"code\":200,\"hasNextPage\":false,\"notice\":[]}");
        // LandingActivityV7's sign-in greets the signed-in user (the "auth" header) before the screen closes.
        server.route("/third/ever-collector/v1/welcome", exchange -> {
            Http.body(exchange);
            boolean known = server.accounts.user(exchange) != null;
            Http.sendJson(exchange, known ? 200 : 401, Map.of("code", known ? 200 : 401));
        });
    }

    private static void answer(ServiceServer server, String path, String json) {
        server.route(path, exchange -> {
            Http.body(exchange);
            Http.sendJson(exchange, 200, json);
        });
    }
}
