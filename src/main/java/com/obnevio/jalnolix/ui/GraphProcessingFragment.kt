/*
 * Shows a waiting screen while the note graph is being created. onCreate gets GraphAuthViewModel
 * scoped to the activity, and onViewCreated turns its progress values into status text. It also
 * wires two buttons that both finish the activity and observes initGraph. newInstance records a
 * tracking event with the account type before it returns a new fragment.
 */
package com.obnevio.jalnolix.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.evernote.util.ServiceLocator
import com.obnevio.base.BaseFragment
import com.obnevio.eldaren.R
import com.obnevio.jalnolix.viewmodel.GraphAuthViewModel
import text2.AppUtils2

class GraphProcessingFragment : BaseFragment() {

    lateinit var authViewModel: GraphAuthViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity scope shares this view model with anything else that uses the same
        // activity.
        authViewModel = ViewModelProvider(requireActivity()).get(GraphAuthViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.graph_authorizing_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        authViewModel.loadProgress().observe(viewLifecycleOwner, Observer {
            // A value of 0 leaves the text unchanged, and values from 1 to 99 show a message that
            // includes the number. Anything else, such as 100 or a negative value, shows the
            // creating message.
            if (it in 0..99) {
                if (it == 0) {
                } else {
                    val textView = requireView().findViewById<TextView>(R.id.progress_desc)
                    textView.text = "第${it}节点已完成"
                }
            } else {
                val textView = requireView().findViewById<TextView>(R.id.progress_desc)
                textView.text = "正在为您创建笔记图谱"

            }
        })

        requireView().findViewById<TextView>(R.id.graph_processing_close).setOnClickListener {
            finishActivity()
        }

        requireView().findViewById<AppCompatTextView>(R.id.authorized_delay_watch).setOnClickListener {
            finishActivity()
        }

        // The value is not used here; observing keeps the initialization LiveData active.
        authViewModel.initGraph().observe(viewLifecycleOwner, Observer {
        })

    }


    companion object {
        fun newInstance(): GraphProcessingFragment {
            val accountManager = ServiceLocator.accountManager()
            val accountInfo = accountManager.account.info()
            // The event is sent on every call, before the fragment exists.
            AppUtils2.trackKnowledgeAtlasEvent("initial_state", "show_initial_state", accountInfo.accountType.toString())
            return GraphProcessingFragment()
        }
    }
}
