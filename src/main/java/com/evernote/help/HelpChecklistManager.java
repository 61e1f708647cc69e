package com.evernote.help;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.evernote.Evernote;
import com.evernote.PreferenceHelper;
import com.evernote.util.TabletUtils;

import java.util.List;

import logging.TaggedLogger;

/**
 * One tutorial: an ordered list of steps. Each step is built by whichever started
 * {@link HelpListener} knows the step type, runs, and moves the tutorial on when it completes.
 * Whether the tutorial was completed is kept in the package preferences.
 */
public class HelpChecklistManager implements Tutorial {

    protected static final TaggedLogger LOGGER = TaggedLogger.forClass(HelpChecklistManager.class);

    public enum TutorialStepType {
        SKITTLE_CLICK_PLUS,
        SKITTLE_CLICK_TEXT_NOTE,
        SKITTLE_CLICK_CAMERA,
        SKITTLE_CLICK_REMINDER,
        SKITTLE_CLICK_HANDWRITING,
        SKITTLE_SUCCESS,
        SHOW_SKITTLES_DIALOG,
        OPEN_SKITTLE,
        SHOW_NEW_TEXT_NOTE,
        SHOW_NEW_CAMERA_NOTE,
        REMINDER_STEP_1_HIGHLIGHT_SKITTLE,
        CHECKLIST_STEP_1_HIGHLIGHT_SKITTLE,
        CREATE_LIST_FOR_TOMORROW,
        CREATE_NOTEBOOKS,
        OPEN_DRAWER,
        CLOSE_DRAWER,
        SWITCH_ACCOUNTS_TIP,
        MSG_OB_TO_THREAD
    }

    /** A screen that can build the steps it shows (a fragment or an activity). */
    public interface HelpListener {
        TutorialStep loadTutorialStep(TutorialStepType type, Bundle args);
    }

    /**
     * One step of a tutorial. The tutorial calls start(); the hooks onStepStarted(), execute(),
     * perform() and show() run in that order unless a subclass stops the chain by overriding one.
     * complete() moves the tutorial on; cancel() ends it.
     */
    public static class TutorialStep {

        public enum State {
            NEW,
            STARTED,
            RESTARTED,
            COMPLETED,
            CANCELLED,
            FAILURE
        }

        protected final TutorialStepType type;
        protected final String title;
        protected final String message;
        protected State state = State.NEW;
        HelpChecklistManager tutorial;

        public TutorialStep(TutorialStepType type) {
            this(type, null, null);
        }

        public TutorialStep(TutorialStepType type, String title, String message) {
            this.type = type;
            this.title = title;
            this.message = message;
        }

        public TutorialStepType getType() {
            return type;
        }

        public TutorialStepType getStepType() {
            return type;
        }

        public State getState() {
            return state;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public void start() {
            if (state != State.RESTARTED) {
                state = State.STARTED;
            }
            onStepStarted();
        }

        public void onStepStarted() {
            execute();
        }

        public void execute() {
            perform();
        }

        public void perform() {
            show(TabletUtils.isTablet());
        }

        public void show(boolean isTablet) {
        }

        /** A dialog or prompt of this step went away: the step is done. */
        public void onDismissed() {
            complete();
        }

        public void complete() {
            state = State.COMPLETED;
            if (tutorial != null) {
                tutorial.onStepCompleted(this);
            }
        }

        public void cancel() {
            state = State.CANCELLED;
            if (tutorial != null) {
                tutorial.onStepCancelled(this);
            }
        }

        /** Runs the step again from the start, as a restart. */
        public void restart() {
            state = State.RESTARTED;
            start();
        }
    }

    private final TutorialManager.TutorialId id;
    private final List<TutorialStepType> steps;
    private int stepIndex = -1;
    private TutorialStep currentStep;
    private HelpListener listener;

    HelpChecklistManager(TutorialManager.TutorialId id, List<TutorialStepType> steps) {
        this.id = id;
        this.steps = steps;
    }

    @Override
    public TutorialManager.TutorialId getType() {
        return id;
    }

    private static SharedPreferences prefs() {
        return PreferenceHelper.getPackagePreferences(Evernote.getAppContext());
    }

    private String completedKey() {
        return "TUTORIAL_COMPLETED_" + id.name();
    }

    @Override
    public boolean isCompleted() {
        return prefs().getBoolean(completedKey(), false);
    }

    /** The listener asked first for the steps of this tutorial. */
    @Override
    public void setListener(HelpListener listener) {
        this.listener = listener;
    }

    public TutorialStep getCurrentStep() {
        return currentStep;
    }

    public TutorialStepType getCurrentStepType() {
        return stepIndex >= 0 && stepIndex < steps.size() ? steps.get(stepIndex) : null;
    }

    int getStepIndex() {
        return stepIndex;
    }

    /** Goes to step index (0 for the first) and runs it. */
    void startAt(int index, boolean restarted) {
        stepIndex = index;
        currentStep = null;
        runCurrentStep(restarted);
    }

    /** Runs the current step again, built by listener if it can. */
    @Override
    public void retryCurrentStep(HelpListener listener) {
        setListener(listener);
        currentStep = null;
        runCurrentStep(true);
    }

    /**
     * Builds the current step (from the tutorial's listener first, then from the started
     * handlers) and starts it. A step no handler can build is marked as failed and waits for
     * {@link #onHandlerStarted}.
     */
    void runCurrentStep(boolean restarted) {
        TutorialStepType type = getCurrentStepType();
        if (type == null) {
            return;
        }
        TutorialStep step = null;
        if (listener != null) {
            step = listener.loadTutorialStep(type, null);
        }
        for (HelpListener handler : TutorialManager.INSTANCE.getStartedHandlers()) {
            if (step != null) {
                break;
            }
            step = handler.loadTutorialStep(type, null);
        }
        if (step == null) {
            if (TutorialManager.DEBUG) {
                LOGGER.debug("runCurrentStep - no handler built step " + type);
            }
            if (currentStep != null) {
                currentStep.state = TutorialStep.State.FAILURE;
            }
            return;
        }
        currentStep = step;
        step.tutorial = this;
        if (restarted) {
            step.state = TutorialStep.State.RESTARTED;
        }
        step.start();
    }

    /** A handler came to the front: a step that could not be built yet is tried again. */
    void onHandlerStarted(HelpListener handler) {
        if (currentStep == null || currentStep.state == TutorialStep.State.FAILURE) {
            TutorialStepType type = getCurrentStepType();
            if (type == null) {
                return;
            }
            TutorialStep step = handler.loadTutorialStep(type, null);
            if (step != null) {
                currentStep = step;
                step.tutorial = this;
                step.start();
            }
        }
    }

    void onStepCompleted(TutorialStep step) {
        if (step != currentStep) {
            return;
        }
        if (stepIndex + 1 < steps.size()) {
            startAt(stepIndex + 1, false);
        } else {
            prefs().edit().putBoolean(completedKey(), true).apply();
            end();
        }
    }

    void onStepCancelled(TutorialStep step) {
        if (step == currentStep) {
            end();
        }
    }

    private void end() {
        stepIndex = -1;
        currentStep = null;
        listener = null;
        TutorialManager.INSTANCE.onTutorialEnded(this);
    }
}
