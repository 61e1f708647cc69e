/*
 * Glide listener for the splash image download started in SplashModel.requestSplash. On success it
 * copies the downloaded file into the app files directory under a fixed name. It then records the
 * request time, so requestSplash skips repeat requests, and stores the server's image version,
 * which the next request sends back.
 */
package app.splash;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.evernote.util.BitmapFileUtil;
import com.evernote.util.ServiceLocator;

import java.io.File;

import org.json.JSONObject;

class SplashImageListener implements RequestListener {

    final SplashModel.SplashRequestCallback owner;
    final JSONObject request;

    SplashImageListener(SplashModel.SplashRequestCallback owner, JSONObject request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        File file = (File) resource;
        File saveFile = new File(ServiceLocator.file().getFilesDirPath(), "splash_res");
        // The copy always goes to the same name, splash_res, which is also the file requestSplash
        // deletes when the server asks for a clear.
        BitmapFileUtil.copy(file, saveFile);

        owner.splashModel.prefs.edit().putLong("splash_latest_req_time", System.currentTimeMillis()).apply();
        // The version is saved only when the response has an imageVersion field. Otherwise the
        // previous stored version is kept.
        if (request.has("imageVersion")) {
            int version = request.optInt("imageVersion");
            owner.splashModel.prefs.edit().putString("splash_img_version", String.valueOf(version)).apply();
        }

        SplashModel.LOG.debugWithThrowable(new StringBuilder("splash_save :").append(saveFile.getAbsolutePath()).toString(), null);

        // Returning true tells Glide the result was handled here.
        return true;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        // Returning false lets Glide's normal failure handling run. No request time is recorded,
        // so the next requestSplash asks the server again.
        return false;
    }
}
