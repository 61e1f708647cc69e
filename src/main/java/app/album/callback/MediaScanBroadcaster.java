/*
 * Passes each finished media scan back to the system by broadcasting the scanned file's URI
 * through the owning album activity.
 */
package app.album.callback;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.obnevio.album.ui.RedesignAlbumActivity;

public final class MediaScanBroadcaster implements MediaScannerConnection.OnScanCompletedListener {
    public final RedesignAlbumActivity activity;

    public MediaScanBroadcaster(RedesignAlbumActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void onScanCompleted(String str, Uri uri) {
        // Tell the media store about the freshly scanned file.
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        // The URI handed back by the scanner becomes the intent data; the path string argument is
        // not used.
        intent.setData(uri);
        // The activity supplies the Context needed to send the broadcast.
        this.activity.sendBroadcast(intent);
    }
}
