/*
 * When the thread list changes, recomputes the mediator's position pair from the stored current
 * thread and the new list, skipping the update until both sources are non-null.
 */
package com.obnevio.supernote.comment.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.evernote.note.composer.richtext.ce.beans.CommentThread

/**
 * desc   : combines the current thread with the latest list once both are set.
 */
internal class ThreadCommentsObserver(private val mediator: MediatorLiveData<Pair<Int, Int>>, private val model: CommentViewModel) : Observer<List<CommentThread>?> {

    override fun onChanged(comments: List<CommentThread>?) {
        val states = arrayOf<LiveData<out Any?>>(
                model.currentThread,
                model.threads)

        val nonNullValues = states.filterTo(ArrayList<LiveData<out Any?>>()) { it -> it.value != null }

        if (nonNullValues.size == states.size) {
            // The current thread is read from the LiveData, since this observer only receives the
            // list.
            val thread: CommentThread = model.currentThread.value!!

            mediator.value = CommentViewModel.buildThreadPosition(model, thread, comments!!)
        }
    }
}
