package com.evernote.android.experiment.firebase

import com.evernote.client.gtm.ContainerManager
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

/** Keeps the experiments' remote values current: they come from the split-test container. */
class FirebaseExperiments {

    /** Fetches new values off the main thread; unless [force], only when the container's timing allows. */
    fun refresh(force: Boolean): Completable =
        Completable.fromAction { ContainerManager.getInstance().maybeFetchInBackground(force) }
            .subscribeOn(Schedulers.io())
}
