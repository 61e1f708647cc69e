/*
 * Queues Task objects on a Handler bound to the given Looper, either as a Message carrying the
 * task's message id or as a posted Runnable. With cancelOthers, pending entries are removed before
 * the new one is queued.
 */
package com.evernote.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class HandlerScheduler implements TaskRunner {

    private final Handler handler;

    public HandlerScheduler(Looper looper) {
        // handleMessage casts msg.obj to Runnable, so every message sent here must carry a
        // Runnable; schedule does this by passing the task itself as obj.
        this.handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                ((Runnable) msg.obj).run();
            }
        };
    }

    @Override
    public void schedule(Task<?> task, long delay, boolean cancelOthers) {
        if (cancelOthers) {
            if (task.isMessage()) {
                // Removes every pending message with this id, even those sent for other Task
                // objects that share the id.
                handler.removeMessages(task.getMessageId());
            } else {
                handler.removeCallbacks(task);
            }
        }
        if (task.isMessage()) {
            handler.sendMessageDelayed(handler.obtainMessage(task.getMessageId(), task), delay);
        } else {
            handler.postDelayed(task, delay);
        }
    }
}
