/*
 * Fetches URLs for a clipped page on worker threads and reports each result through the request's
 * Callback. A Request loads its whole response body into memory. A WorkerThread runs the request
 * it was started with, if any, then takes queued requests one at a time. pendingRequests and
 * workerThreads are shared under lock. A waiting worker wakes only when a request is added under
 * lock and lock is notified.
 */
package com.evernote.clipper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import logging.TaggedLogger;

/**
 * Loads the resources a clipped page asks for (BackgroundWebClipper.JSClipInterface.getResource), on a
 * few worker threads that take the queued requests in turn.
 */
class ResourceLoader {

    private static final TaggedLogger LOG = TaggedLogger.forClass(ResourceLoader.class);

    /** Told the outcome of one request; the defaults ignore it. */
    interface Callback {
        default void onLoaded(String url, byte[] data) {
        }

        default void onFailed(String url, Exception e) {
        }
    }

    /**
     * Guards pendingRequests and workerThreads; waiting workers block on it.
     */
    final Object lock = new Object();
    final LinkedList<Request> pendingRequests = new LinkedList<>();
    final List<Thread> workerThreads = new ArrayList<>();

    class Request {
        final String url;
        final Callback callback;

        Request(String url, Callback callback) {
            this.url = url;
            this.callback = callback;
        }

        void load() {
            try {
                // Every failure, including an HTTP error status that makes getInputStream throw,
                // goes to onFailed.
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    // Runs on the worker thread. An exception thrown here is caught below, so
                    // onFailed can follow onLoaded for the same url.
                    callback.onLoaded(url, out.toByteArray());
                } finally {
                    // Runs after the stream is closed, whether or not reading succeeded.
                    connection.disconnect();
                }
            } catch (Exception e) {
                LOG.errorWithThrowable("could not load " + url, e);
                callback.onFailed(url, e);
            }
        }
    }

    /** Works off the queue, starting with first when given; waits while the queue is empty. */
    class WorkerThread extends Thread {
        private Request next;

        WorkerThread(Request first) {
            next = first;
        }

        @Override
        public void run() {
            while (true) {
                if (next == null) {
                    synchronized (lock) {
                        // Waiting in a loop checks the queue again after each wake, so a worker
                        // never takes from an empty queue.
                        while (pendingRequests.isEmpty()) {
                            try {
                                lock.wait();
                            } catch (InterruptedException e) {
                                // An interrupt while waiting removes this worker and ends it; an
                                // interrupt during a load does not stop it.
                                workerThreads.remove(this);
                                return;
                            }
                        }
                        // Requests are taken oldest first.
                        next = pendingRequests.removeFirst();
                    }
                }
                next.load();
                // Cleared so the next pass takes from the queue instead of loading this request
                // again.
                next = null;
            }
        }
    }
}
