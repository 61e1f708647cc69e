// Stand-in for the maker's android arch log library's PriorityFilterTree: drops log lines below a priority
// (android.util.Log levels) and forwards the rest.
package com.evernote.android.arch.log;

public class PriorityFilterTree implements LogTree {
    private final int minPriority;
    private final LogTree delegate;

    public PriorityFilterTree(int minPriority, LogTree delegate) {
        this.minPriority = minPriority;
        this.delegate = delegate;
    }

    @Override
    public boolean isLoggable(int priority, String tag) {
        return priority >= minPriority && delegate.isLoggable(priority, tag);
    }

    @Override
    public void log(int priority, String tag, Throwable throwable, String message) {
        if (isLoggable(priority, tag)) {
            delegate.log(priority, tag, throwable, message);
        }
    }
}
