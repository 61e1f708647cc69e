/*
 * RxJava source that emits a single true to each subscriber and never calls onComplete;
 * actionCodes returns the array from ActionCodes.values(3).
 */
package com.evernote.ui.note;

import codes.ActionCodes;

public final class TrueEmitter implements io.reactivex.ObservableOnSubscribe {

    public static final TrueEmitter INSTANCE = new TrueEmitter();

    @Override
    public void subscribe(io.reactivex.ObservableEmitter emitter) {
        emitter.onNext(true);
    }

    public static int[] actionCodes() {
        return ActionCodes.values(3);
    }
}
