package app.image2;

/**
 * Creates instances of {@code T}; creation may fail with reflection exceptions.
 *
 * @param <T> the type of the created instances
 */
public interface ThrowingSupplier<T> {

    /**
     * Callers must handle both checked reflection exceptions; no other checked exception is
     * declared.
     */
    T create() throws IllegalAccessException, InstantiationException;
}
