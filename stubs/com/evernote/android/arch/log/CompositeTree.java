// Stand-in for the maker's android arch log library's CompositeTree: hands each log line to every tree of the group
// that takes it.
package com.evernote.android.arch.log;

public class CompositeTree implements LogTree {
    private final LogTree[] trees;

    public CompositeTree(LogTree... trees) {
        this.trees = trees.clone();
    }

    @Override
    public boolean isLoggable(int priority, String tag) {
        for (LogTree tree : trees) {
            if (tree.isLoggable(priority, tag)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void log(int priority, String tag, Throwable throwable, String message) {
        for (LogTree tree : trees) {
            if (tree.isLoggable(priority, tag)) {
                tree.log(priority, tag, throwable, message);
            }
        }
    }
}
