/*
 * Shows every comment thread in a full-screen list and sends taps back to the CommentViewModel
 * shared with the hosting activity, so locating, resolving or reopening here changes the same
 * state the host sees. Creating the view wires the adapter, starts loadAllThreads and observes
 * allThreads, and each emission refills the list and toggles the empty message.
 */
package com.obnevio.supernote.comment.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.eldaren.R
import com.obnevio.supernote.base.SuperNoteBaseFullScreenDialog
import com.obnevio.supernote.comment.view.adapter.AllThreadAdapter
import com.obnevio.supernote.comment.viewmodel.CommentViewModel
import logging.Logger2 as Logger
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class AllThreadDialog : SuperNoteBaseFullScreenDialog() {
    private val viewModel by sharedViewModel<CommentViewModel>()

    private var adapter: AllThreadAdapter? = null
    private var emptyView: TextView? = null

    override fun onFullScreenCleanup() {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_comment_all_layout, container, false)
        emptyView = view.findViewById(R.id.empty_desc)

        // Selecting a thread asks the view model to locate it and dismisses from inside
        // locateThread's callback; resolve and reopen leave the dialog open.
        adapter = AllThreadAdapter(onItemClick = { thread ->
            val logger = Logger.instance
            if (logger.isLoggable(4, null)) {
                logger.log(4, null, null, "【AllThreadDialog】【threadSelectedBlock】:$thread ")
            }
            viewModel.locateThread(thread.guid) { dismissAllowingStateLoss() }
        }, onResolveClick = {
            viewModel.resolveThread(it.guid)
        }, onReopenClick = {
            viewModel.reopenThread(it.guid)
        })
        view.findViewById<RecyclerView>(R.id.rv_content)?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@AllThreadDialog.adapter
        }

        viewModel.loadAllThreads()
        // The empty message shows for a null or empty list, and every emission replaces the
        // adapter's threads and redraws the whole list.
        viewModel.allThreads.observe(viewLifecycleOwner, Observer {
            emptyView?.visibility = if (it.isNullOrEmpty()) View.VISIBLE else View.GONE
            adapter?.setThreads(it)
            adapter?.notifyDataSetChanged()
        })

        view.findViewById<ImageView>(R.id.iv_back)?.setOnClickListener { dismiss() }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
