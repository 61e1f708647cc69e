/*
 * Connects the recording panel to RecordingService: on connect it hands the service to the
 * controller and starts recording with the callbacks and limit captured when the bind was
 * requested. On disconnect it clears the reference, so the controller's ensureService checks then
 * fail and log.
 */
package app.recording;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evernote.audio.RecordingService;

class RecordingServiceConnection implements ServiceConnection {
    final RecordingPanelController controller;
    final Runnable startCallback;
    final Runnable stopCallback;
    final long maxDuration;

    RecordingServiceConnection(RecordingPanelController controller, Runnable startCallback, Runnable stopCallback, long maxDuration) {
        this.controller = controller;
        this.startCallback = startCallback;
        this.stopCallback = stopCallback;
        this.maxDuration = maxDuration;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        controller.recordingService = ((RecordingService.LocalBinder) service).getService();
        // Recording starts only once the service is known, using the arguments saved at bind time.
        controller.startServiceRecording(startCallback, stopCallback, maxDuration);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        controller.recordingService = null;
    }
}
