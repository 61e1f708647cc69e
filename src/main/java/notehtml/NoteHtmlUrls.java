package notehtml;

import androidx.annotation.Nullable;

import com.evernote.android.edam.EdamConfig;
import com.evernote.android.edam.EdamUrls;

/**
 * The urls a note's HTML points its resources at: the configured resource url, or the app's type icon.
 */
public class NoteHtmlUrls {

    final EdamConfig config;
    final EdamUrls urls;

    public NoteHtmlUrls(EdamConfig config, EdamUrls urls) {
        this.config = config;
        this.urls = urls;
    }

    /** The src of the resource with this hash and MIME type. */
    public String resourceUrl(String hash, @Nullable String mime) {
        if (config.resourceBaseUrl != null) {
            return config.resourceBaseUrl + hash;
        }
        return config.actualSizeIcons ? EdamUrls.getDefaultActionUrl(mime, true) : EdamUrls.getThumbnailUrl(mime);
    }

    @Nullable
    public String rootStyle() {
        return config.style;
    }
}
