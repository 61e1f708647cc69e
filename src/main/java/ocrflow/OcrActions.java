package ocrflow;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.evernote.ui.EvernoteFragment;

/**
 * The OCR entry points that screens call: start a capture, route activity results and widget
 * intents back into the flow.
 */
public interface OcrActions {
    void startOcr(Activity activity, String noteGuid, String noteTitle);

    void onActivityResult(AppCompatActivity activity, EvernoteFragment fragment, int requestCode, Intent data);

    void handleWidgetIntent(Intent intent, Activity activity);
}
