package com.evernote.clipper;

/**
 * Hands a script that was already read (and cached) to the clipper, like a freshly read one.
 */
class ScriptRunnable implements Runnable {
    private final BackgroundWebClipper clipper;
    private final String script;

    ScriptRunnable(BackgroundWebClipper clipper, String script) {
        this.clipper = clipper;
        this.script = script;
    }

    // Reading chosen: the cached script joins the clipper's pending script text (scriptBuilder), when one is being built.
    @Override
    public void run() {
        if (clipper.scriptBuilder != null) {
            clipper.scriptBuilder.append(script);
        }
    }
}
