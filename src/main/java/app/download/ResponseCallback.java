/*
 * Reads the whole response body as a string on the calling thread and closes the body afterwards.
 * It then posts onSuccess(code, body) to HttpClient.handler, or onFailure if reading fails. Any
 * exception thrown by either callback is caught and logged inside the posted task.
 */
package app.download;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

import network.HttpClient;

public abstract class ResponseCallback {

    public abstract void onSuccess(int code, String body);

    public abstract void onFailure(int code, String msg);

    public void onSuccess(final Response response) {
        final String body;
        try (final ResponseBody responseBody = response.body()) {
            body = responseBody.string();
        } catch (IOException e) {
            HttpClient.handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        onFailure(response.code(), "b" + "：读取response的body失败");
                    } catch (Exception e) {
                        HttpClient.logger.errorWithThrowable(e, null);
                    }
                }
            });
            // This return is required because body is unassigned after a failed read.
            return;
        }

        HttpClient.handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    onSuccess(response.code(), body);
                } catch (Exception e) {
                    HttpClient.logger.errorWithThrowable(e, null);
                }
            }
        });
    }
}
