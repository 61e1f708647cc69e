package com.evernote.help;

/** A running or finished tutorial, as screens see it. */
public interface Tutorial {

    TutorialManager.TutorialId getType();

    boolean isCompleted();

    void setListener(HelpChecklistManager.HelpListener listener);

    void retryCurrentStep(HelpChecklistManager.HelpListener listener);
}
