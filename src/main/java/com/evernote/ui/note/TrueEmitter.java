package com.evernote.ui.note;

import enums.ActionCodes;

public final class TrueEmitter implements vo.v_2 {

    public static final TrueEmitter INSTANCE = new TrueEmitter();

    @Override
    public void subscribe(vo.u_2 emitter) {
        // Emits a single true; onComplete is never called here.
        emitter.onNext(true);
    }

    public static int[] actionCodes() {
        return ActionCodes.allCodes(3);
    }
}
