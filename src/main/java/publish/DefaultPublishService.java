package publish;

import com.evernote.util.ServiceLocator;

import org.json.JSONObject;

import java.util.function.Consumer;

import app.download.ResponseCallback;
import network.HttpClient;
import request.HttpRequest;

/**
 * The discovery server's blog-note calls (the same base URL, auth header and noteGuid parameter as
 * the discovery screens' own calls). Answers arrive on the main thread.
 */
public class DefaultPublishService implements PublishService {
    private static final String BLOG_NOTE_PATH = "/third/discovery/client/restful/public/blog-note";

    /** The published state of the last answer, null before the first one. */
    private Boolean lastPublished;

    private static HttpRequest newRequest(String path, String noteGuid) {
        HttpRequest request = HttpClient.getInstance().newRequest();
        request.addHeader("auth", ServiceLocator.accountManager().getAccount().getInfo().getAuthToken());
        request.addParam("noteGuid", noteGuid);
        request.url(ServiceLocator.accountManager().getAccount().getInfo().getServiceUrl() + path);
        return request;
    }

    @Override
    public void queryPublished(String noteGuid, Consumer<Boolean> onResult) {
        newRequest(BLOG_NOTE_PATH, noteGuid).execute(new ResponseCallback() {
            @Override
            public void onSuccess(int code, String body) {
                boolean published = isPublished(body);
                lastPublished = published;
                onResult.accept(published);
            }

            @Override
            public void onFailure(int code, String msg) {
                onResult.accept(false);
            }
        });
    }

    @Override
    public void fetch(String noteGuid, Consumer<Boolean> onUpdateRequired) {
        final Boolean before = lastPublished;
        queryPublished(noteGuid, published -> onUpdateRequired.accept(before != null && !before.equals(published)));
    }

    @Override
    public void unpublish(String username, String noteGuid, Runnable onDone, Consumer<String> onError) {
        newRequest(BLOG_NOTE_PATH + "/unpublish", noteGuid).execute(new ResponseCallback() {
            @Override
            public void onSuccess(int code, String body) {
                onDone.run();
            }

            @Override
            public void onFailure(int code, String msg) {
                onError.accept("unpublish of " + noteGuid + " for " + username + " failed: " + code + " " + msg);
            }
        });
    }

    /** A blog-note answer names the published copy under "blogNote"; none when it is not published. */
    private static boolean isPublished(String body) {
        try {
            return body != null && new JSONObject(body).optJSONObject("blogNote") != null;
        } catch (Exception e) {
            return false;
        }
    }
}
