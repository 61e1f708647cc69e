package com.evernote.util;

import io.reactivex.functions.Function;

// Wraps the given string in brackets followed by a space
class BracketPrefixFunction implements Function {
    @Override
    public Object apply(Object s) throws Exception {
        // The input must be a String; anything else throws ClassCastException.
        return androidx.activity.result.MiscUtils.concat("[", (String) s, "] ");
    }
}
