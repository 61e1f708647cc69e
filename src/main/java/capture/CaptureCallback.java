package capture;

import android.graphics.Bitmap;

/**
 * Told how a long-image capture of a web view goes: when it starts, the captured bitmap, or the
 * failure.
 */
public interface CaptureCallback {
    void onStart();

    void onCaptured(Bitmap bitmap);

    void onError(int errorCode, String message);
}
