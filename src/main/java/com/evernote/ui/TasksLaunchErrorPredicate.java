/*
 * A predicate for reactive error streams that logs each throwable it receives under the
 * tasks-launch tag and accepts all of them. The constructor ignores its HomeActivity argument.
 */
package com.evernote.ui;

import io.reactivex.functions.Predicate;

class TasksLaunchErrorPredicate implements Predicate {

    TasksLaunchErrorPredicate(HomeActivity homeActivity) {
    }

    @Override
    public boolean test(Object o) throws Exception {
        // The item must be a Throwable, or the cast throws ClassCastException.
        Throwable throwable = (Throwable) o;
        HomeActivity.log.errorWithThrowable("createTasksBlockingLaunch - error", throwable);
        return true;
    }
}
