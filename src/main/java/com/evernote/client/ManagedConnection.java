package com.evernote.client;

import java.io.Closeable;
import java.io.IOException;

/**
 * One connection to a service client, taken for a single piece of work; callers close or release
 * it when done, which closes the client's connection when the client holds one.
 */
public class ManagedConnection<T> implements Closeable {
    private final T client;

    protected ManagedConnection(T client) {
        this.client = client;
    }

    public T getClient() {
        return client;
    }

    @Override
    public void close() {
        if (client instanceof Closeable) {
            try {
                ((Closeable) client).close();
            } catch (IOException ignored) {
                // the connection is given up either way
            }
        }
    }
}
