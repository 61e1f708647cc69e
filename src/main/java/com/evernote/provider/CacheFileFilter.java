package com.evernote.provider;

import java.io.File;
import java.io.FileFilter;

/**
 * Picks the cached files of a note directory by clearing criterion: 3 the resource files (all
 * but the note's enml and html), 4 the enml files, 5 the html files; any other criterion every file.
 */
class CacheFileFilter implements FileFilter {

    private final int criterion;

    CacheFileFilter(int criterion) {
        this.criterion = criterion;
    }

    @Override
    public boolean accept(File file) {
        if (!file.isFile()) {
            return false;
        }
        String name = file.getName();
        switch (criterion) {
            case 3:
                return !name.endsWith(".enml") && !name.endsWith(".html");
            case 4:
                return name.endsWith(".enml");
            case 5:
                return name.endsWith(".html");
            default:
                return true;
        }
    }
}
