package com.evernote.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evernote.android.multishotcamera.ImageProcessingService;

import java.util.concurrent.CountDownLatch;

/**
 * The connection to a bound ImageProcessingService: waitForService blocks until it is connected,
 * then its calls go to the service.
 */
public class ImageProcessingServiceConnection implements ServiceConnection {

    private final CountDownLatch connected = new CountDownLatch(1);
    private volatile ImageProcessingService service;

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = ((ImageProcessingService.LocalBinder) binder).getService();
        connected.countDown();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }

    public void waitForService() throws InterruptedException {
        connected.await();
    }

    /** Writes the image at uri, turned by rotation degrees, as a JPEG to path; false if that failed. */
    public boolean savePhoto(String uri, String path, int rotation) {
        return service.savePhoto(uri, path, rotation);
    }
}
