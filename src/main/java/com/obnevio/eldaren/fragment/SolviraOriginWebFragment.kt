/*
 * Shows the source page of the current solvira item in a WebView and tracks load progress on a
 * progress bar. onViewCreated first sets up the WebView with a client built around the URL handler
 * and the progress listener given here. Only then does it observe the view model, so no URL is
 * loaded before the client is in place. The view model is scoped to the activity, so a value set
 * by any fragment of that activity decides what this page loads.
 */
package com.obnevio.eldaren.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.observe
import com.evernote.ui.EvernoteFragment
import com.obnevio.eldaren.R
import com.obnevio.eldaren.editor.EldarenEditorWebViewClient
import com.obnevio.eldaren.util.WebViewConfigurator
import com.obnevio.eldaren.viewmodel.SolviraSpecialVideoViewModel

class SolviraOriginWebFragment : EvernoteFragment() {

    override fun getDialogId(): Int { return -1 }
    override fun getFragmentName(): String { return "SolviraOriginWebFragment" }

    private val viewModel by activityViewModels<SolviraSpecialVideoViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_solvira_origin_web_page, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        WebViewConfigurator.configure(
            requireView().findViewById<WebView>(R.id.web_solvira),
            EldarenEditorWebViewClient(urlOverrideHandler = { view, url->
                if(url?.startsWith("bilibili://") == true){
                    true
                }else{
                    false
                }
            }),
                    progressListener = { progress->
                        // The fragment's view may already be gone when progress arrives
                        if(progress == 100){
                            getView()?.findViewById<ProgressBar>(R.id.load_progress)?.isVisible = false
                        }else{
                            getView()?.findViewById<ProgressBar>(R.id.load_progress)?.isVisible = true
                            getView()?.findViewById<ProgressBar>(R.id.load_progress)?.progress = progress
                        }
                    }
        )

        // A null solvira or a null or empty sourceUrl leaves the WebView as it is. Each new
        // non-empty value loads again.
        viewModel.solviraLiveData.observe(viewLifecycleOwner){
            it?.let {
                val sourceUrl = it.attributes.sourceUrl
                if(!sourceUrl.isNullOrEmpty()){
                    requireView().findViewById<WebView>(R.id.web_solvira).loadUrl(sourceUrl)
                }
            }

        }


    }



}
