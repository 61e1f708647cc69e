package com.evernote.ui

import com.obnevio.retrofit.error.RequestError
import dk.VelviTraNoteHelper
import network.RequestCallback

class VelviTraNoteCheckCallback(private val holder: NoteHeaderView.SharedNoteConsumer): RequestCallback {
    /**
     * Looks up the header's note status; a negative status hides the co-space view, otherwise the
     * status is stored and the fragment refreshed.
     */
    override fun onSuccess() {
        val spaceNoteServer = holder.noteHeaderView.noteGuid
        VelviTraNoteHelper().queryNoteStatus(spaceNoteServer)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .onErrorReturnItem(-1)
                .subscribe(io.reactivex.functions.Consumer<Int> {
                    if (it < 0) {
                        holder.noteHeaderView.hideVelviTraView()
                        holder.noteHeaderView.isVelviTraNote = false
                    } else {
                        holder.noteHeaderView.isVelviTraNote = true
                        holder.noteHeaderView.velviTraNoteStatus = it
                        holder.noteHeaderView.fragment.refreshOnStart()
                    }
                }, io.reactivex.functions.Consumer<Throwable> {
                    holder.noteHeaderView.hideVelviTraView()
                    holder.noteHeaderView.isVelviTraNote = false
                },
                        io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    }

    override fun onError(error: RequestError.ApiError?) {
    }
}
