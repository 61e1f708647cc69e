// Stand-in for android-state's Injector: base of the per-class savers (Name$$StateSaver) that copy @State fields to and from a Bundle.
package com.evernote.android.state;

import android.os.Bundle;

public abstract class Injector {

    public abstract static class Object<T> extends Injector {
        public abstract void save(T target, Bundle state);

        public abstract void restore(T target, Bundle state);
    }
}
