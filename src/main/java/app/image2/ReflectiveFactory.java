/*
 * Creates instances of a given class through its no-argument constructor and passes reflection
 * failures to the caller.
 */
package app.image2;

import androidx.annotation.NonNull;

public class ReflectiveFactory<T> implements ThrowingSupplier<T> {

    private Class<? extends T> type;

    public ReflectiveFactory(@NonNull Class<? extends T> type) {
        this.type = type;
    }

    @Override
    public T create() throws IllegalAccessException, InstantiationException {
        return type.newInstance();
    }
}
