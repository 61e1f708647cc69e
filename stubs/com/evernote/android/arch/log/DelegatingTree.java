// Stand-in for the maker's android arch log library's DelegatingTree: forwards log lines to a tree that can be
// swapped later.
package com.evernote.android.arch.log;

public class DelegatingTree implements LogTree {
    private volatile LogTree delegate;

    public DelegatingTree(LogTree delegate) {
        this.delegate = delegate;
    }

    public void setDelegate(LogTree delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean isLoggable(int priority, String tag) {
        return delegate.isLoggable(priority, tag);
    }

    @Override
    public void log(int priority, String tag, Throwable throwable, String message) {
        delegate.log(priority, tag, throwable, message);
    }
}
