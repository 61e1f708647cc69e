/*
 * Runs at most one tutorial at a time, through the shared INSTANCE. That instance keeps one
 * HelpChecklistManager per TutorialId, created on first request, and a current tutorial that
 * blocks any other from starting. startTutorial sets the current tutorial and starts it at step 0,
 * and onTutorialEnded clears it. A running tutorial is written into a Bundle as its id name and
 * step index, and read back later to restart at that step. Screens register listeners while they
 * are started, and the current tutorial gets each one as it registers.
 */
package com.evernote.help;

import android.os.Bundle;

import com.evernote.Evernote;
import com.evernote.PreferenceHelper;
import com.evernote.client.AbstractAccount;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Runs at most one tutorial at a time. Screens that can build tutorial steps register while they
 * are started; a running tutorial survives a screen's restart through its saved instance state.
 */
public class TutorialManager {

    public static final boolean DEBUG = false;

    /**
     * The static helpers below all read and change the state of this one instance.
     */
    public static final TutorialManager INSTANCE = new TutorialManager();

    /**
     * These Bundle keys hold the running tutorial's enum constant name and its step index.
     */
    private static final String SI_TUTORIAL_ID = "SI_TUTORIAL_ID";
    private static final String SI_TUTORIAL_STEP = "SI_TUTORIAL_STEP";

    /**
     * Each constant carries its steps in order, and they are passed to the manager it creates. For
     * example, FIRST_LAUNCH_SKITTLE has five steps, starting with SKITTLE_CLICK_PLUS and ending
     * with SKITTLE_SUCCESS.
     */
    public enum TutorialId {
        FIRST_LAUNCH_SKITTLE(HelpChecklistManager.TutorialStepType.SKITTLE_CLICK_PLUS,
                HelpChecklistManager.TutorialStepType.SKITTLE_CLICK_TEXT_NOTE,
                HelpChecklistManager.TutorialStepType.SKITTLE_CLICK_CAMERA,
                HelpChecklistManager.TutorialStepType.SKITTLE_CLICK_REMINDER,
                HelpChecklistManager.TutorialStepType.SKITTLE_SUCCESS),
        SWITCH_ACCOUNTS_TUTORIAL(HelpChecklistManager.TutorialStepType.SWITCH_ACCOUNTS_TIP),
        OpenSkittles(HelpChecklistManager.TutorialStepType.OPEN_SKITTLE);

        final List<HelpChecklistManager.TutorialStepType> steps;

        TutorialId(HelpChecklistManager.TutorialStepType... steps) {
            // The step list is unmodifiable because the same list is handed to every manager built
            // for this id.
            this.steps = Collections.unmodifiableList(Arrays.asList(steps));
        }
    }

    /**
     * Holds one manager per id, so repeated getTutorial calls return the same object and the same
     * progress.
     */
    private final Map<TutorialId, HelpChecklistManager> tutorials = new EnumMap<>(TutorialId.class);
    /**
     * Listeners are kept in registration order, with no duplicates because tutorialHandlerStarted
     * checks contains first.
     */
    private final List<HelpChecklistManager.HelpListener> startedHandlers = new ArrayList<>();
    /**
     * When this is null, no tutorial is running; startTutorial and restore both refuse to act
     * unless it is null.
     */
    private HelpChecklistManager currentTutorial;

    private TutorialManager() {
    }

    /**
     * Synchronized so that two threads asking for the same id cannot each create and store a
     * manager.
     */
    public synchronized HelpChecklistManager getTutorial(TutorialId id) {
        HelpChecklistManager tutorial = tutorials.get(id);
        if (tutorial == null) {
            tutorial = new HelpChecklistManager(id, id.steps);
            tutorials.put(id, tutorial);
        }
        return tutorial;
    }

    public HelpChecklistManager getCurrentTutorial() {
        return currentTutorial;
    }

    public boolean isInTutorial() {
        return currentTutorial != null;
    }

    public HelpChecklistManager.TutorialStep getCurrentTutorialStepImpl() {
        return currentTutorial == null ? null : currentTutorial.getCurrentStep();
    }

    public HelpChecklistManager.TutorialStepType getCurrentTutorialStep() {
        return currentTutorial == null ? null : currentTutorial.getCurrentStepType();
    }

    /** Tutorials are off while the user has turned education tips off. */
    public boolean isTutorialDisabled() {
        return PreferenceHelper.getPackagePreferences(Evernote.getAppContext())
                .getBoolean("USER_EDUCATION_TIPS_OFF", false);
    }

    public boolean shouldShowFirstLaunch() {
        // True only if tips are on and the first-launch tutorial has not been completed yet.
        return !isTutorialDisabled() && !getTutorial(TutorialId.FIRST_LAUNCH_SKITTLE).isCompleted();
    }

    /** Starts tutorial id at its first step, unless tutorials are off or another one runs. */
    public void startTutorial(AbstractAccount account, TutorialId id) {
        // Returns without doing anything if there is no account, tips are off, or a tutorial is
        // already running, so a second start is ignored.
        if (account == null || isTutorialDisabled() || currentTutorial != null) {
            return;
        }
        currentTutorial = getTutorial(id);
        currentTutorial.startAt(0, false);
    }

    List<HelpChecklistManager.HelpListener> getStartedHandlers() {
        // Returns a copy, so callers can iterate over it while handlers register or unregister.
        return new ArrayList<>(startedHandlers);
    }

    void onTutorialEnded(HelpChecklistManager tutorial) {
        // Compares by identity, so a tutorial that is not the current one cannot clear the current
        // one when it ends.
        if (currentTutorial == tutorial) {
            currentTutorial = null;
        }
    }

    public static void saveInstanceIfNeeded(HelpChecklistManager.HelpListener listener, Bundle outState) {
        HelpChecklistManager tutorial = INSTANCE.currentTutorial;
        // Writes nothing when no tutorial is running, so the restore finds no id and returns.
        if (tutorial == null || outState == null) {
            return;
        }
        outState.putString(SI_TUTORIAL_ID, tutorial.getType().name());
        outState.putInt(SI_TUTORIAL_STEP, tutorial.getStepIndex());
    }

    /** Resumes, as a restart of its step, the tutorial that savedState recorded. */
    public static void restoreSavedInstanceIfNeeded(AbstractAccount account, HelpChecklistManager.HelpListener listener,
                                                    Bundle savedState) {
        String id = savedState.getString(SI_TUTORIAL_ID);
        if (id == null || INSTANCE.currentTutorial != null || account == null) {
            return;
        }
        // valueOf throws IllegalArgumentException if the saved name is not a TutorialId constant.
        HelpChecklistManager tutorial = INSTANCE.getTutorial(TutorialId.valueOf(id));
        INSTANCE.currentTutorial = tutorial;
        tutorial.setListener(listener);
        // A missing step key reads as 0, and a negative one is raised to 0; for example, a saved
        // -2 restarts at step 0.
        tutorial.startAt(Math.max(0, savedState.getInt(SI_TUTORIAL_STEP, 0)), true);
    }

    public static void tutorialHandlerStarted(HelpChecklistManager.HelpListener listener) {
        if (!INSTANCE.startedHandlers.contains(listener)) {
            INSTANCE.startedHandlers.add(listener);
        }
        if (INSTANCE.currentTutorial != null) {
            // A screen that starts while a tutorial is running is handed to that tutorial straight
            // away.
            INSTANCE.currentTutorial.onHandlerStarted(listener);
        }
    }

    public static void tutorialHandlerStopped(HelpChecklistManager.HelpListener listener) {
        // Removing a listener that was never registered does nothing.
        INSTANCE.startedHandlers.remove(listener);
    }
}
