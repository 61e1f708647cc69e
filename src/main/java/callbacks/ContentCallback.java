package callbacks;

import androidx.annotation.NonNull;

import com.evernote.client.AbstractAccount;

/** Told when a page the engine fetched for an account is ready: its base url and html (null when it could not be had). */
public interface ContentCallback {
    boolean onContentReady(@NonNull AbstractAccount account, String baseUrl, String htmlContent);
}
