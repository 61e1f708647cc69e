package com.evernote.audio;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

import recording.RecordingState;

/**
 * Bound service that records the microphone into a file with MediaRecorder (AMR), for the note
 * editor's recording panel. It can pause and resume, and reports the volume to its listener ten
 * times a second while recording.
 */
public class RecordingService extends Service {

    /** Hears the volume of a running recording, in decibels (0 to about 90). */
    public interface RecordingListener {
        void setVolumeLevel(double raw);
    }

    /** In-process binder: gives the service itself. */
    public class LocalBinder extends Binder {
        public RecordingService getService() {
            return RecordingService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder recorder;
    private File outputFile;
    private RecordingState state = RecordingState.IDLE;
    private RecordingListener listener;

    private final Runnable volumeTick = new Runnable() {
        @Override
        public void run() {
            if (recorder == null || state != RecordingState.RECORDING) {
                return;
            }
            if (listener != null) {
                int amplitude = recorder.getMaxAmplitude();
                listener.setVolumeLevel(amplitude > 0 ? 20 * Math.log10(amplitude) : 0);
            }
            handler.postDelayed(this, 100);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Starts recording into path; a recording still running is stopped first. start runs once
     * recording has begun; stop runs when the recording ends by itself (maxDurationMs reached, when
     * above 0, or a recorder error).
     */
    public void startRecording(String path, final Runnable start, final Runnable stop, long maxDurationMs)
            throws IOException {
        if (recorder != null) {
            stopRecording();
        }
        outputFile = new File(path);
        File dir = outputFile.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        MediaRecorder mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setOutputFile(path);
        if (maxDurationMs > 0) {
            mediaRecorder.setMaxDuration((int) maxDurationMs);
        }
        mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    stopRecording();
                    if (stop != null) {
                        stop.run();
                    }
                }
            }
        });
        mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                stopRecording();
                if (stop != null) {
                    stop.run();
                }
            }
        });
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            mediaRecorder.release();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
        recorder = mediaRecorder;
        state = RecordingState.RECORDING;
        handler.post(volumeTick);
        if (start != null) {
            start.run();
        }
    }

    /** Ends the recording; returns its file, or null when none was running. */
    public File stopRecording() {
        handler.removeCallbacks(volumeTick);
        if (recorder == null) {
            return null;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // MediaRecorder throws when stopped before any audio was written.
        }
        recorder.release();
        recorder = null;
        state = RecordingState.IDLE;
        return outputFile;
    }

    public void pause() {
        if (recorder != null && state == RecordingState.RECORDING) {
            recorder.pause();
            state = RecordingState.PAUSED;
            handler.removeCallbacks(volumeTick);
        }
    }

    public void resume() {
        if (recorder != null && state == RecordingState.PAUSED) {
            recorder.resume();
            state = RecordingState.RECORDING;
            handler.post(volumeTick);
        }
    }

    /** 1 idle, 2 recording, 3 paused (see RecordingState). */
    public int getStatus() {
        return state.getStatus();
    }

    public void setListener(RecordingListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroy() {
        stopRecording();
        super.onDestroy();
    }
}
