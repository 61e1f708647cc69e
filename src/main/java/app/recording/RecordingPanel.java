package app.recording;

import android.content.Context;
import android.view.ViewGroup;

import com.evernote.audio.record.bean.RecordMark;

import java.io.File;
import java.util.List;

/**
 * The voice recording panel of the note editor: starts and stops a recording into a file and
 * holds the marks the user set on it.
 */
public interface RecordingPanel {
    List<RecordMark> getMarks();

    void cancel();

    void finish();

    void startRecording(Context context, Runnable start, Runnable stop, long maxDurationMs);

    void show(ViewGroup editView);

    void onHide();

    File stopRecording(Context context);

    void onDestroy();

    void onResume();
}
