package com.obnevio.velvitra.dbhelperwrapper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/** A pending look-up of which notes of a selection lie in a co-space; [execute] runs it off the main thread. */
class SpaceNoteDbHelper private constructor(private val guids: Map<Int, String>) {

    /** Hands [callback] the co-space notes of the selection (note guid -> space id) on the main thread. */
    fun execute(callback: Consumer<Map<String, String>>): Disposable =
        VelviTraDbHelper.INSTANCE.queryNotes(guids)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(callback)

    companion object {
        /** A look-up over [guids] (list position -> note guid). */
        @JvmStatic
        fun queryNotes(guids: Map<Int, String>): SpaceNoteDbHelper = SpaceNoteDbHelper(HashMap(guids))
    }
}
