/*
 * Shares one executor that runs at most one task at a time, keeps one more waiting, and silently
 * drops any task beyond that.
 */
package com.evernote.util;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorHolder {
    public static final Executor discardingExecutor = new ThreadPoolExecutor(
            0,
            1,
            0L,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue(1),
            new ThreadPoolExecutor.DiscardPolicy()
    );
}
