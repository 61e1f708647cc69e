// Stand-in for android-state's Bundler: stores one value of a type that a Bundle can't hold by itself.
package com.evernote.android.state;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface Bundler<T> {
    void put(@NonNull String key, @NonNull T value, @NonNull Bundle bundle);

    @Nullable
    T get(@NonNull String key, @NonNull Bundle bundle);
}
