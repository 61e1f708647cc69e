/*
 * Drives a note editor's audio recording panel. It wires the panel's views, then starts, pauses,
 * resumes and stops recording, and keeps a once-a-second duration ticker. It lets the user attach
 * text marks to recording times and streams live transcription into the note. On Android Q and
 * above, recording goes through a bound RecordingService (connected by RecordingServiceConnection)
 * and transcription through RealTimeTranscribeController; below Q, one RealTimeRecordingController
 * does both. startRecording must come first: it posts doStartRecording to the main thread, which
 * resets marks, ticker and file path and captures the callbacks that later clicks reuse.
 */
package app.recording;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.evernote.android.ce.javascript.initializers.SupernotePaywallBlockConfiguration;
import com.evernote.android.ce.javascript.initializers.SupernotePaywallData;
import com.evernote.audio.RecordingService;
import com.evernote.audio.TimeFormat;
import com.evernote.audio.record.MarkRecordAdapter;
import com.evernote.audio.record.bean.RecordMark;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.util.ServiceLocator;
import com.evernote.util.KeyboardUtils;
import com.evernote.widget.VolumeView;
import com.obnevio.audiotranscribe.controller.RealTimeRecordingController;
import com.obnevio.audiotranscribe.controller.RealTimeTranscribeController;
import com.obnevio.audiotranscribe.controller.TranscribePromptHelper;
import com.obnevio.eldaren.R;
import com.obnevio.supernote.note.SuperNoteFragment;
import com.obnevio.supernote.paywall.apiservice.PaywallConfigStore;
import com.obnevio.supernote.paywall.model.PaywallInfo;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import logging.TaggedLogger;
import trial.FreeTrialStatus;
import transcribe.TranscribeListener;

/**
 * Acts as the panel, the service's recording listener, the click listener for every button and the
 * transcription listener, so one instance receives all of these callbacks.
 */
public class RecordingPanelController implements RecordingPanel, RecordingService.RecordingListener, View.OnClickListener, TranscribeListener {
    protected static final TaggedLogger LOG = TaggedLogger.forName("RecordingController");
    /**
     * Set by RecordingServiceConnection once the bind completes and cleared on disconnect or in
     * onDestroy; while null, ensureService fails and getState reports 1 on Q and above.
     */
    RecordingService recordingService;
    /**
     * Package-private so HintResetRunnable can reach the context for the hint string.
     */
    NewNoteFragment noteFragment;
    private LinearLayout rootView;
    private VolumeView volumeView;
    private TextView durationView;
    private LinearLayout transcribeContainer;
    private ImageView transcribeButton;
    private LinearLayout transcribingContainer;
    private LottieAnimationView transcribingAnimation;
    private ImageView transcribingMarkButton;
    private EditText transcribeResultEdit;
    private ImageView recordMarkButton;
    /**
     * Package-private so HintResetRunnable can reset its text and icon.
     */
    TextView recordMarkHint;
    private TextView markDurationView;
    /**
     * Shown while a mark's note is typed; its editor action saves the typed text into the mark at
     * markTimeMs.
     */
    private EditText markEditText;//回车保存
    private ImageView pauseButton;
    private RecyclerView markList;
    private MarkRecordAdapter markAdapter;
    /**
     * Holds the maximum duration passed to the last start, so a restart from ivStart reuses it.
     */
    private long startTimeMs;
    /**
     * Callbacks from the last start, kept so ivStart can start again with the same ones.
     */
    private Runnable startCallback;
    private Runnable stopCallback;
    /**
     * Milliseconds counted by the ticker; it is only set to 0 or increased by 1000, so it is
     * always a whole number of seconds.
     */
    private int elapsedMs = 0;
    /**
     * Recording time of the mark being edited; -1 until a pause or a mark click sets it from
     * elapsedMs.
     */
    private int markTimeMs = -1;
    /**
     * True while a mark created during a pause is open for editing; a second mark-button click in
     * that state deletes the mark instead of adding another.
     */
    private AtomicBoolean markPending = new AtomicBoolean(false);
    /**
     * Whether the user may add marks; false until doStartRecording sets it from the trial status
     * or the paywall block.
     */
    private boolean canAddMark = false;
    /**
     * File path of the current recording, replaced by a fresh path on every start.
     */
    private String audioPath = "";
    private RealTimeRecordingController legacyRecorder = null;
    private RealTimeTranscribeController transcribeController = null;
    /**
     * Kept with serviceContext so onDestroy can unbind from the same context that bound.
     */
    private RecordingServiceConnection serviceConnection = null;
    private Context serviceContext = null;
    /**
     * Used by startRecording so doStartRecording, which touches views, runs on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    //秒更新器
    private Handler timerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // This handler was built without a looper, so it runs on the looper of the thread that
            // constructed the controller. The second is added before it is shown, and ticks start
            // with no delay, so elapsedMs is already 1000 right after a start.
            elapsedMs += 1000;
            // Shows whole seconds with an hours field, for example 61000 ms becomes 61 s.
            durationView.setText(TimeFormat.WITH_HOURS.getTimeString(elapsedMs / 1000));
            // Only what 101 re-posts itself one second later; pause and stopRecording end the loop
            // with removeMessages(101).
            if (msg.what == 101) {
                timerHandler.sendEmptyMessageDelayed(101, 1000);
            }
            return true;
        }
    });


    /**
     * Looks up every child view of the panel and registers this controller as click listener on
     * the start, pause, mark and transcribe views. It starts with the transcribe button showing
     * and the transcribing row hidden. The mark list uses a vertical, non-reversed
     * LinearLayoutManager backed by a new MarkRecordAdapter.
     */
    public RecordingPanelController(NewNoteFragment call, View view) {
        this.noteFragment = call;
        this.rootView = (LinearLayout) view;
        this.volumeView = view.findViewById(R.id.volumeView);
        this.durationView = view.findViewById(R.id.tvDuration);
        transcribeContainer = view.findViewById(R.id.container_audio_transcribe);
        transcribeButton = view.findViewById(R.id.iv_audio_transcribe);
        transcribingContainer = view.findViewById(R.id.container_audio_transcribing);
        transcribingAnimation = view.findViewById(R.id.iv_audio_transcribing);
        transcribingMarkButton = view.findViewById(R.id.iv_transcribing_mark);
        transcribeResultEdit = view.findViewById(R.id.audio_transcribe_result);

        recordMarkButton = view.findViewById(R.id.ivRecordMark);
        recordMarkHint = view.findViewById(R.id.tvRecordMark);
        recordMarkButton.setOnClickListener(this);
        recordMarkHint.setOnClickListener(this);
        transcribingMarkButton.setOnClickListener(this);

        transcribeButton.setOnClickListener(this);
        transcribingAnimation.setOnClickListener(this);
        transcribeContainer.setVisibility(View.VISIBLE);
        transcribingContainer.setVisibility(View.GONE);

        this.markDurationView = view.findViewById(R.id.tvMarkDuration);
        this.markEditText = view.findViewById(R.id.etMark);
        this.markEditText.setOnEditorActionListener(editorActionListener);

        view.findViewById(R.id.ivStart).setOnClickListener(this);
        pauseButton = view.findViewById(R.id.ivPause);
        pauseButton.setOnClickListener(this);
        this.markList = view.findViewById(R.id.recyclerView);
        this.markList.setLayoutManager(new LinearLayoutManager(this.noteFragment.getContext(), 1, false));
        this.markAdapter = new MarkRecordAdapter();
        this.markList.setAdapter(this.markAdapter);
    }

    /**
     * Swaps the idle transcribe button for the animated transcribing row, or back, and clears the
     * result text either way; the null checks let it run even if findViewById found no view.
     */
    private void setTranscribingState(boolean isTranscribing) {
        if (transcribingContainer != null) {
            transcribingContainer.setVisibility(isTranscribing ? View.VISIBLE : View.GONE);
        }
        if (transcribeContainer != null) {
            transcribeContainer.setVisibility(isTranscribing ? View.GONE : View.VISIBLE);
        }
        if (transcribingAnimation != null) {
            if (isTranscribing) {
                transcribingAnimation.playAnimation();
            } else {
                transcribingAnimation.cancelAnimation();
            }
        }
        if (transcribeResultEdit != null) {
            // Clearing here is why stopTranscription copies the text out before calling this.
            transcribeResultEdit.setText("");
        }
    }

    /**
     * Returns the mark area to its idle look: keyboard hidden, editor emptied and hidden, duration
     * cleared, and the hint shown with its default text and no icon.
     */
    private void resetMarkInput() {
        KeyboardUtils.hideKeyboard(this.noteFragment.getContext(), markEditText);
        this.markEditText.setText("");
        this.markEditText.setVisibility(View.GONE);
        this.markDurationView.setText("");
        this.recordMarkHint.setVisibility(View.VISIBLE);
        this.recordMarkHint.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);//清空左侧icon
        this.recordMarkHint.setText(this.noteFragment.getContext().getResources().getString(R.string.recording_text_hint));
    }

    /**
     * Copies any transcribed text into the note, resets the transcribing UI, then stops
     * transcription on the controller that matches the SDK level. With stopRecording true it also
     * ends the whole session (reset on Q and above, stopSession below Q); false keeps the
     * recording going, as pause and the transcribing-animation click need. With no context it
     * returns early and changes nothing.
     */
    private void stopTranscription(boolean stopRecording) {
        Context context = this.noteFragment.getContext();
        if (context == null) {
            return;
        }
        // Must run before setTranscribingState(false), which empties this edit text.
        if (transcribeResultEdit != null && !TextUtils.isEmpty(transcribeResultEdit.getText().toString())) {
            noteFragment.setRichTextContent(transcribeResultEdit.getText().toString());
        }

        setTranscribingState(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (transcribeController != null) {
                transcribeController.stopTranscribe(context);
                if (stopRecording) {
                    transcribeController.reset();
                }
            }
        } else {
            if (legacyRecorder != null) {
                legacyRecorder.stopTranscription(context);
                if (stopRecording) {
                    legacyRecorder.stopSession();
                }
            }
        }
    }

    /**
     * The disabled state is also dimmed to half opacity.
     */
    private void setTranscribeEnabled(boolean enabled) {
        if (transcribeButton != null) {
            transcribeButton.setEnabled(enabled);
            transcribeButton.setAlpha(enabled ? 1f : 0.5f);
        }
    }


    /**
     * Static worker for startRecording, run on the main thread. It first resolves canAddMark, then
     * resets all per-recording state, starts the ticker at once and begins recording through the
     * service or the legacy controller.
     */
    static void doStartRecording(RecordingPanelController controller, Context context, Runnable start, Runnable stop, long maxDurationMs) {
        controller.setTranscribeEnabled(true);
        try {
            PaywallInfo paywallinfo = PaywallConfigStore.Companion.getInstance().loadInfo();
            int serviceLevel = ServiceLocator.accountManager().getAccount().getInfo().getServiceLevel().getValue();
            // A free trial in use grants marks outright; otherwise the paywall entry matching the
            // account's service level decides, through its recording.mark block.
            if (paywallinfo.getFreeTrialStatus() == FreeTrialStatus.USING.getCode()) {
                //免费期
                controller.canAddMark = true;
            } else {
                //非免费期，判pw
                SupernotePaywallData levelData = null;
                // Takes the first paywall entry whose service level equals the account's.
                for (SupernotePaywallData paywallData : paywallinfo.getPaywallData()) {
                    if (paywallData.getServiceLevel() == serviceLevel) {
                        levelData = paywallData;
                        break;
                    }
                }
                // 未匹配到等级时 levelData 为 null，异常在下方记录
                for (SupernotePaywallBlockConfiguration block : levelData.getBlockDataList()) {
                    // If no block has this code, canAddMark keeps its previous value.
                    if (TextUtils.equals(block.getCode(), "recording.mark")) {
                        controller.canAddMark = block.getCanUseModel();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure here only logs, so canAddMark keeps whatever it held before and
            // recording still starts.
            LOG.errorWithThrowable("correctCanAddMarkStatus()::Got an error: " + e, null);
        }

        controller.startCallback = start;
        controller.stopCallback = stop;
        // The maximum duration is stored here for later restarts from ivStart.
        controller.startTimeMs = maxDurationMs;
        controller.elapsedMs = 0;
        controller.markTimeMs = -1;
        // Marks from a previous recording are dropped before the new one begins.
        controller.markAdapter.getMarks().clear();
        controller.markAdapter.notifyDataSetChanged();
        controller.volumeView.reset();
        controller.resetMarkInput();
        controller.markPending.set(false);
        controller.recordMarkButton.setImageResource(R.drawable.ic_recording_mark);
        // Each start records to a new file path.
        controller.audioPath = ScreenUtils.createRecordingFilePath();
        controller.pauseButton.setImageResource(R.drawable.ic_recording_start);
        controller.elapsedMs = 0;
        // Sent without delay, so the first tick makes elapsedMs 1000 at once.
        controller.timerHandler.sendEmptyMessage(101);//秒更新器
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            // Reuses a service that is already bound. Otherwise it binds with BIND_AUTO_CREATE and
            // lets RecordingServiceConnection start recording once connected, passing the same
            // callbacks and limit.
            if (controller.recordingService != null) {
                controller.startServiceRecording(start, stop, maxDurationMs);
            } else {
                LOG.debugWithThrowable("Starting service", null);
                // Remembered so onDestroy unbinds through the same context.
                controller.serviceContext = context;
                controller.serviceConnection = new RecordingServiceConnection(controller, start, stop, maxDurationMs);
                context.bindService(new Intent(context, RecordingService.class),
                        controller.serviceConnection,
                        Context.BIND_AUTO_CREATE);
            }
        } else {
            // Below Q the recorder is created once and reused across starts; maxDurationMs is not
            // passed to it.
            if (controller.legacyRecorder == null) {
                controller.legacyRecorder = new RealTimeRecordingController(controller.noteFragment);
            }
            controller.legacyRecorder.startRecording(controller.audioPath, start, stop);
            // Registers this controller for volume updates from the legacy recorder.
            controller.legacyRecorder.setVolumeListener(controller);
        }

    }

    /**
     * Stores the editor's current text as a mark at time ms, converted to whole seconds; with no
     * marks yet it simply adds one. If the last mark has the same time, it is replaced rather than
     * duplicated. For example, a mark opened while paused at 65000 ms is saved with the editor's
     * text on the mark click. The later editor action at the same 65000 ms then replaces it with
     * the typed text.
     */
    private void saveMark(int time) {
        LOG.debugWithThrowable("RecordActivity onEditorAction = " + markEditText.getText().toString(), null);
        if (getMarks() != null && getMarks().size() > 0) {
            RecordMark lastMark = getMarks().get(getMarks().size() - 1);
            RecordMark recordMark = new RecordMark(time / 1000, markEditText.getText().toString());
            // getTime is in seconds, so it is scaled back to milliseconds; since elapsedMs moves
            // in steps of 1000, equal seconds compare equal.
            if (lastMark.getTime() * 1000.0F != time) {
                markAdapter.addMark(recordMark);
            } else {
                getMarks().set(getMarks().size() - 1, recordMark);
                markAdapter.notifyDataSetChanged();
            }
        } else {
            RecordMark recordMark = new RecordMark(time / 1000, markEditText.getText().toString());
            markAdapter.addMark(recordMark);
        }

    }

    /**
     * On action id 6 from the mark editor, saves the typed text into the mark at markTimeMs, hides
     * the editor and shows a finish hint with an icon. HintResetRunnable restores the default hint
     * 500 ms later. Every action returns true, so the editor consumes all of them.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        //EditText编辑器动作监听器
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == 6) {
                if (noteFragment instanceof SuperNoteFragment) {
                    ((SuperNoteFragment) noteFragment).trackEditorBlock("audio_recoding_click_entertext");
                }
                saveMark(markTimeMs);
                markEditText.setText("");
                markEditText.setVisibility(View.GONE);
                markDurationView.setText("");
                Drawable recordMarkIcon = rootView.getResources().getDrawable(R.drawable.ic_recording_mark_finish);
                recordMarkHint.setCompoundDrawablesWithIntrinsicBounds(recordMarkIcon, null, null, null);
                recordMarkHint.setText(noteFragment.getContext().getResources().getString(R.string.recording_mark_finish));
                recordMarkHint.setVisibility(View.VISIBLE);
                KeyboardUtils.hideKeyboard(noteFragment.getContext(), markEditText);
                // Posted on timerHandler; removeMessages(101) does not cancel it, so the reset
                // still happens after a pause or stop.
                timerHandler.postDelayed(new HintResetRunnable(RecordingPanelController.this), 500L);
            }
            return true;
        }
    };

    /**
     * Only switches the UI into its transcribing look; it does not start transcription.
     */
    public void showTranscribing() {
        // 显示录音转文字所依赖的界面状态
        setTranscribingState(true);
    }

    /**
     * Starts recording to audioPath in the bound service and registers this controller as its
     * listener; callers make sure recordingService is set first. An IOException is only logged.
     */
    protected void startServiceRecording(Runnable start, Runnable stop, long maxDurationMs) {
        try {
            recordingService.startRecording(audioPath, start, stop, maxDurationMs);
            recordingService.setListener(this);
        } catch (IOException e) {
            LOG.debugWithThrowable("playInService e = " + e.toString(), null);
            e.printStackTrace();
        }
    }

    /**
     * Replaces, rather than appends to, the shown transcription text.
     */
    public void setTranscribeText(String result) {
        if (transcribeResultEdit != null) {
            transcribeResultEdit.setText(result);
        }
    }

    @Override
    public List<RecordMark> getMarks() {
        return markAdapter.getMarks();
    }

    /**
     * Stops the recording and ticker; the returned file is discarded.
     */
    @Override
    public void cancel() {
        this.stopRecording(this.noteFragment.getContext());
    }

    /**
     * Saves a mark still being typed, then hides the panel and ends transcription with its session
     * reset; recording itself is not stopped here.
     */
    @Override
    public void finish() {
        if (markEditText.getVisibility() == View.VISIBLE) {
            saveMark(markTimeMs);
        }
        rootView.setVisibility(View.GONE);
        stopTranscription(true);
    }

    /**
     * Always posts to the main thread, so the start runs later even when called from the main
     * thread.
     */
    @Override
    public void startRecording(Context context, Runnable start, Runnable stop, long maxDurationMs) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                doStartRecording(RecordingPanelController.this, context, start, stop, maxDurationMs);
            }
        });
    }

    /**
     * Shows the panel, plus the transcription prompt anchored on the transcribe button when the
     * fragment has an activity and that button is visible.
     */
    @Override
    public void show(ViewGroup editView) {
        rootView.setVisibility(View.VISIBLE);
        if (noteFragment != null && noteFragment.getAttachedActivity() != null) {
            if (transcribeButton != null && transcribeButton.getVisibility() == View.VISIBLE) {
                TranscribePromptHelper.INSTANCE.showPrompt(noteFragment.getAttachedActivity(), transcribeButton, noteFragment.getDisplayTitle());
            }
        }
    }

    @Override
    public void onHide() {
        //does nothing
    }

    /**
     * Stops the ticker and resets elapsedMs, then stops recording. On Q and above it returns the
     * service's file, or null when no service is bound; below Q it returns a File for audioPath
     * once a legacy recorder exists, else null.
     */
    @Override
    public File stopRecording(Context context) {
        elapsedMs = 0;
        timerHandler.removeMessages(101);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return ensureService("stop()") ? recordingService.stopRecording() : null;
        } else {
            if (legacyRecorder != null) {
                legacyRecorder.stopSession();
                return new File(audioPath);
            }
        }
        return null;
    }

    /**
     * The tvRecordMark case has no break and falls through into iv_transcribing_mark and then
     * ivRecordMark, so a hint click runs those steps too.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivStart: {
                if (noteFragment instanceof SuperNoteFragment) {
                    ((SuperNoteFragment) noteFragment).trackEditorBlock("audio_recoding_click_finish");
                }
                // getState also reports 1 without a service or recorder, so such a click starts
                // again with the callbacks and limit from the last start; any other state asks the
                // fragment to stop and ends transcription with its session.
                if (getState() == 1) {
                    markPending.set(false);
                    recordMarkButton.setImageResource(R.drawable.ic_recording_mark);
                    startRecording(this.noteFragment.getContext(), startCallback, stopCallback, startTimeMs);
                    setTranscribeEnabled(true);
                } else {
                    noteFragment.stopAudioRecording();
                    setTranscribeEnabled(false);
                    stopTranscription(true);
                }
            }
            break;

            case R.id.ivPause: {
                if (noteFragment instanceof SuperNoteFragment) {
                    ((SuperNoteFragment) noteFragment).trackEditorBlock("audio_recoding_click_stop");
                }
                // State 3 takes the resume branch; any other state pauses.
                if (getState() == 3) {
                    markPending.set(false);
                    recordMarkButton.setImageResource(R.drawable.ic_recording_mark);
                    pauseButton.setImageResource(R.drawable.ic_recording_start);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (ensureService("pause()")) {
                            recordingService.resume();
                        }
                    } else {
                        if (legacyRecorder != null) {
                            legacyRecorder.resume();
                        }
                    }
                    volumeView.resume();
                    // Resumes ticking after a full second, so the resume itself does not add a
                    // second.
                    timerHandler.sendEmptyMessageDelayed(101, 1000);
                    setTranscribeEnabled(true);
                } else {
                    pauseButton.setImageResource(R.drawable.ic_recording_pause);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (ensureService("pause()")) {
                            recordingService.pause();
                        }
                    } else {
                        if (legacyRecorder != null) {
                            legacyRecorder.pause();
                        }
                    }
                    // Marks added while paused use this pause time.
                    markTimeMs = elapsedMs;
                    volumeView.pause();
                    //暂停执行
                    timerHandler.removeMessages(101);
                    setTranscribeEnabled(false);
                    // Passing false keeps the recording session so it can resume.
                    stopTranscription(false);
                }
            }
            break;
            case R.id.tvRecordMark:
                if (noteFragment instanceof SuperNoteFragment) {
                    ((SuperNoteFragment) noteFragment).trackEditorBlock("audio_recoding_click_entertext");
                    // For a SuperNoteFragment without mark permission, the paywall is shown and
                    // the click ends; other fragments skip this check.
                    if (!canAddMark) {
                        ((SuperNoteFragment) noteFragment).showPaywall("recording.mark");
                        return;
                    }
                }
                // While paused with a mark already open, a hint click is ignored rather than
                // deleting that mark as the mark button would.
                if (getState() == 3) {
                    if (markPending.get()) {
                        return;
                    }
                }

            case R.id.iv_transcribing_mark:
                // Reached by a direct click or by falling through from tvRecordMark. Whatever the
                // SDK level, each existing controller is told the mark end time, and the click
                // then falls through into the mark-button case.
                if (canAddMark) {
                    if (transcribeController != null) {
                        transcribeController.markEndTime();
                    }

                }

                if (canAddMark) {
                    if (legacyRecorder != null) {
                        legacyRecorder.markStopTime();
                    }
                }

            case R.id.ivRecordMark:
                // Also reached by fall-through from the two cases above, so the permission check
                // can run twice for one hint click.
                if (noteFragment instanceof SuperNoteFragment) {
                    ((SuperNoteFragment) noteFragment).trackEditorBlock("audio_recoding_click_tagbutton");
                    if (!canAddMark) {
                        ((SuperNoteFragment) noteFragment).showPaywall("recording.mark");
                        return;
                    }
                }

                // While paused, the first click adds a mark at the pause time right away and opens
                // the editor. A second click while it is pending closes the editor and deletes
                // that mark from both the volume view and the list.
                if (getState() == 3) {
                    if (markPending.get()) {//编辑状态时，点击tab停止编辑并删除
                        recordMarkButton.setImageResource(R.drawable.ic_recording_mark);
                        markPending.set(false);
                        if (markEditText.getVisibility() == View.VISIBLE) {
                            resetMarkInput();
                        }
                        // A failed removal, for example on an empty list, is only logged.
                        try {
                            volumeView.removeLastMark();
                            getMarks().remove(getMarks().size() - 1);
                            markAdapter.notifyDataSetChanged();
                        } catch (Exception exc) {
                            TaggedLogger.log("remove mark at last position Exception = " + exc.toString());
                        }
                    } else {
                        recordMarkButton.setImageResource(R.drawable.ic_recording_mark_pause);
                        markPending.set(true);
                        saveMark(markTimeMs);
                        volumeView.addMark();
                        KeyboardUtils.showKeyboard(this.noteFragment.getContext(), markEditText);
                        markEditText.setVisibility(View.VISIBLE);
                        markDurationView.setText(TimeFormat.WITH_HOURS.getTimeString(markTimeMs / 1000));
                        markEditText.setText("");
                        markEditText.setFocusable(true);
                        markEditText.requestFocus();
                        recordMarkHint.setVisibility(View.GONE);
                    }
                } else {//编辑状态时，已经录音（有实际的mark时间），点击tab，停止编辑并保存
                    // While recording, a mark already being typed is saved at its old time, then a
                    // new mark opens at the current elapsedMs. That new mark enters the list only
                    // when saved by the editor action, finish or the next click.
                    recordMarkButton.setImageResource(R.drawable.ic_recording_mark);
                    markPending.set(false);
                    if (markEditText.getVisibility() == View.VISIBLE) {
                        saveMark(markTimeMs);
                    }
                    KeyboardUtils.showKeyboard(this.noteFragment.getContext(), markEditText);
                    markEditText.setVisibility(View.VISIBLE);
                    volumeView.addMark();
                    // Set after saveMark, so the previous mark keeps its own time.
                    markTimeMs = elapsedMs;
                    markDurationView.setText(TimeFormat.WITH_HOURS.getTimeString(markTimeMs / 1000));
                    markEditText.setText("");
                    markEditText.setFocusable(true);
                    markEditText.requestFocus();
                    recordMarkHint.setVisibility(View.GONE);
                }
                break;

            case R.id.iv_audio_transcribe:
                // Does nothing if the fragment is detached or has no activity.
                if (noteFragment == null || noteFragment.isDetached()) {
                    break;
                }
                FragmentActivity activity = noteFragment.getAttachedActivity();
                if (activity == null) {
                    break;
                }
                // On Q and above the transcribe controller is created on first use; below Q the
                // legacy recorder is reused or created. In both cases this controller receives the
                // results.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (transcribeController == null) {
                        transcribeController = new RealTimeTranscribeController(noteFragment);
                    }
                    // The Q+ controller sends the file name as the voice title. Below Q, legacyRecorder already
                    // received audioPath in doStartRecording.
                    transcribeController.setVoiceTitle(new File(audioPath).getName());
                    transcribeController.setTranscribeListener(this);
                    transcribeController.startTranscribe(activity);
                } else {
                    if (legacyRecorder == null) {
                        legacyRecorder = new RealTimeRecordingController(noteFragment);
                    }
                    legacyRecorder.setTranscribeListener(this);
                    legacyRecorder.startTranscription(activity);
                }
                break;

            // Tapping the animation stops transcription but leaves the recording running.
            case R.id.iv_audio_transcribing:
                stopTranscription(false);
                break;
        }
    }


    /**
     * Returns whether a service is bound, logging a warning tagged with the caller's name when
     * none is.
     */
    private boolean ensureService(String from) {
        if (recordingService == null) {
            LOG.warnWithThrowable(from + " called while service is null", null);
        }
        return recordingService != null;
    }

    @Override
    public void onDestroy() {
        // On Q and above, cancels transcription and unbinds with the saved context, clearing the
        // service so later calls see none; below Q, releases the legacy recorder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (transcribeController != null) {
                transcribeController.cancelTranscription();
                transcribeController = null;
            }
            if (serviceConnection != null) {
                serviceContext.unbindService(serviceConnection);
                serviceConnection = null;
                serviceContext = null;
                recordingService = null;
            }
        } else {
            if (legacyRecorder != null) {
                legacyRecorder.release();
                legacyRecorder = null;
            }
        }
    }

    @Override
    public void onResume() {
        //does nothing
    }

    /**
     * Maps a raw level onto the volume view's scale: below 10 gives 0, otherwise the distance from
     * 45, doubled, over 100. For example, 70 gives 50, shown as 0.5, and 45 gives 0.
     */
    public void setVolumeLevel(double raw) {
        double volume;
        if (raw < 10) {
            volume = 0;
        } else {
            volume = Math.abs(raw - 45) * 2;
        }
        this.volumeView.setVolume((float) (volume / 100));

    }

    /**
     * Reports the recorder's status, or 1 when no service is bound (Q and above) or no legacy
     * recorder exists yet (below Q).
     */
    public int getState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return ensureService("status()") ? this.recordingService.getStatus() : 1;
        } else {
            return legacyRecorder != null ? legacyRecorder.getRecordingState().getStatus() : 1;
        }
    }

    /**
     * Only switches the UI back; it does not stop transcription.
     */
    public void hideTranscribing() {
        setTranscribingState(false);
    }

}
