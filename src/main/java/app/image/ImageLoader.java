package app.image;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.obnevio.eldaren.R;

import f1.g_2;
import f1.j_2;

import java.util.Map;

public class ImageLoader {


    /**
     * Every load passes vd_album_default to both W and h, so callers of this method cannot choose
     * a different drawable.
     */
    public static void showImage(ImageView imageView, String imageUrl) {
        RequestOptions requestOptions = new RequestOptions()
                .W(R.drawable.vd_album_default)
                .h(R.drawable.vd_album_default)
                .c().b0(true)
                .diskCacheStrategy(DiskCacheStrategy.c);

        Glide.with(imageView)
                .load(imageUrl)
                .apply(requestOptions)
                .into(imageView);
    }


    /**
     * headers must be non-null, and every entry is copied into the builder before b() is called.
     */
    public static void showImageWithHeaders(ImageView imageView, Map<String, String> headers,
                                            String imageUrl, int placeholderResId) {
        j_2.a_2 glideUrlBuilder = new j_2.a_2();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            glideUrlBuilder.a(entry.getKey(), entry.getValue());
        }

        RequestOptions requestOptions = new RequestOptions()
                .W(placeholderResId)
                .h(placeholderResId);

        // A null or empty imageUrl loads a null model rather than a g_2 built from an empty
        // string.
        g_2 glideUrl = !TextUtils.isEmpty(imageUrl) ? new g_2(imageUrl, glideUrlBuilder.b()) : null;

        Glide.with(imageView)
                .load(glideUrl)
                .apply(requestOptions)
                .into(imageView);
    }
}
