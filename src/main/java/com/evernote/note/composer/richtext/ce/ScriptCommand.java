/*
 * Holds one fixed JavaScript string with a numeric id. The public constructor takes the next id
 * from the shared counter, while subclasses pass in their own id.
 */
package com.evernote.note.composer.richtext.ce;

/**
 * Represents an immutable script command
 */
public class ScriptCommand extends JsCommand {
    private final String script;
    public ScriptCommand(String script) {
        this(script, counter.getAndIncrement());
    }
    @Override
    public String script() {
        return script;
    }
    @Override
    public String toString() {
        return script;
    }
    protected ScriptCommand(String script, int id) {
        super(id);
        this.script = script;
    }
}
