package com.evernote.ui

import com.obnevio.retrofit.error.RequestError
import dk.VelviTraNoteHelper
import xm.RequestCallback

class VelviTraNoteCheckCallback(private val holder: NoteHeaderView.SharedNoteConsumer): RequestCallback {
    /**
     * Looks up the header's note status; a negative status hides the co-space view, otherwise the
     * status is stored and the fragment refreshed.
     */
    override fun onSuccess() {
        val spaceNoteServer = holder.noteHeaderView.noteGuid
        VelviTraNoteHelper().queryNoteStatus(spaceNoteServer)
                .z0(gp.a_2.c())
                .h0(xo.a_2.b())
                .m0(-1)
                .x0(zo.f_2<Int> {
                    if (it < 0) {
                        holder.noteHeaderView.hideVelviTraView()
                        holder.noteHeaderView.isVelviTraNote = false
                    } else {
                        holder.noteHeaderView.isVelviTraNote = true
                        holder.noteHeaderView.velviTraNoteStatus = it
                        holder.noteHeaderView.fragment.refreshOnStart()
                    }
                }, zo.f_2<Throwable> {
                    holder.noteHeaderView.hideVelviTraView()
                    holder.noteHeaderView.isVelviTraNote = false
                },
                        bp.a_2.c, bp.a_2.e())
    }

    override fun onError(error: RequestError.Info?) {
    }
}
