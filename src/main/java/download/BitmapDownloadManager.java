package download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.util.ServiceLocator;

import java.io.InputStream;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads images over the app's HTTP client in the background and hands the decoded bitmap to a
 * DownloadEventListener (as the first resource; none when the download or decoding failed).
 */
public final class BitmapDownloadManager {
    private static final BitmapDownloadManager INSTANCE = new BitmapDownloadManager();

    /** The event mask a listener gets once a download has ended. */
    public static final long EVENT_DOWNLOAD_DONE = 1L;

    public static BitmapDownloadManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the download of uri; tag is passed back to the listener, headers (may be null) are
     * added to the request, and source is the listener's source value (0 when null).
     */
    public void startAsyncBitmapDownload(@NonNull final Uri uri, @Nullable final BitmapFactory.Options options,
                                         @Nullable final Object tag, @NonNull final DownloadEventListener listener,
                                         @Nullable final Map<String, String> headers, @Nullable final Integer source) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    Request.Builder request = new Request.Builder().url(uri.toString());
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            request.addHeader(header.getKey(), header.getValue());
                        }
                    }
                    try (Response response = ServiceLocator.httpClient().newCall(request.build()).execute()) {
                        if (response.isSuccessful() && response.body() != null) {
                            try (InputStream in = response.body().byteStream()) {
                                bitmap = BitmapFactory.decodeStream(in, null, options);
                            }
                        }
                    }
                } catch (Exception e) {
                    bitmap = null;
                }
                listener.notifyEvent(uri, source != null ? source : 0, tag, EVENT_DOWNLOAD_DONE,
                        bitmap != null ? new Object[]{bitmap} : new Object[0]);
            }
        });
    }
}
