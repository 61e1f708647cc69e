/*
 * When the current thread changes, recomputes the mediator's position pair from that thread and
 * the thread list, but only once both LiveData values are non-null.
 */
package com.obnevio.supernote.comment.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.evernote.note.composer.richtext.ce.beans.CommentThread

/**
 * desc   : combines the current thread with the thread list once both are set.
 */
internal class ThreadCombineObserver(private val mediator: MediatorLiveData<Pair<Int, Int>>, private val model: CommentViewModel) : Observer<CommentThread?> {

    override fun onChanged(t: CommentThread?) {
        val states = arrayOf<LiveData<out Any?>>(
                model.currentThread,
                model.threads)

        val nonNullValues = states.filterTo(ArrayList<LiveData<out Any?>>()) { it -> it.value != null }

        // If either source is still null, the mediator keeps its previous value.
        if (nonNullValues.size == states.size) {
            mediator.value = CommentViewModel.buildThreadPosition(model, t!!, model.threads.value!!)
        }
    }
}
