package app.image;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.obnevio.eldaren.R;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import java.util.Map;

public class ImageLoader {


    /**
     * Every load passes vd_album_default to both placeholder and error, so callers of this method cannot choose
     * a different drawable.
     */
    public static void showImage(ImageView imageView, String imageUrl) {
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.vd_album_default)
                .error(R.drawable.vd_album_default)
                .centerCrop().skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.DATA);

        Glide.with(imageView)
                .load(imageUrl)
                .apply(requestOptions)
                .into(imageView);
    }


    /**
     * headers must be non-null, and every entry is copied into the builder before build() is called.
     */
    public static void showImageWithHeaders(ImageView imageView, Map<String, String> headers,
                                            String imageUrl, int placeholderResId) {
        LazyHeaders.Builder glideUrlBuilder = new LazyHeaders.Builder();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            glideUrlBuilder.addHeader(entry.getKey(), entry.getValue());
        }

        RequestOptions requestOptions = new RequestOptions()
                .placeholder(placeholderResId)
                .error(placeholderResId);

        // A null or empty imageUrl loads a null model rather than a GlideUrl built from an empty
        // string.
        GlideUrl glideUrl = !TextUtils.isEmpty(imageUrl) ? new GlideUrl(imageUrl, glideUrlBuilder.build()) : null;

        Glide.with(imageView)
                .load(glideUrl)
                .apply(requestOptions)
                .into(imageView);
    }
}
