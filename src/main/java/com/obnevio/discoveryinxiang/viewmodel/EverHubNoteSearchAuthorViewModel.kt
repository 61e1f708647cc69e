/*
 * Runs a paged author search against the account's service URL and passes the results to the UI.
 * search() resets the paging state and cancels any pending tagged request before asking for the
 * first page. loadMore() asks for the next page only while more pages remain and no request is
 * pending. SearchAuthorCallback parses each response, stores the next page break, and sends each
 * page with its more-pages flag through a channel read as resultFlow. Meanwhile state moves
 * between LOADING, RESULT and EMPTY, and EMPTY appears only when nothing has succeeded since the
 * last search.
 */
package com.obnevio.discoveryinxiang.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.download.ResponseCallback
import com.evernote.util.ServiceLocator
import com.google.gson.Gson
import com.obnevio.discoveryinxiang.model.EverhubSearchAuthorInfo
import com.obnevio.discoveryinxiang.model.EverhubSearchBlogUser
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import logging.Logger2
import network.HttpClient

class EverHubNoteSearchAuthorViewModel : ViewModel() {

    enum class LoadState {
        LOADING,
        RESULT,
        EMPTY
    }

    var firstLoad = true

    val state = MutableLiveData<LoadState>(LoadState.LOADING)

    /**
     * The channel has the default rendezvous capacity, so each send waits until a collector takes
     * the page, and receiveAsFlow hands each page to a single collector.
     */
    private val resultChannel = Channel<Pair<List<EverhubSearchBlogUser>,Boolean>>()
    val resultFlow = resultChannel.receiveAsFlow()

    private var keyword = ""
    private var loading = false
    private var morePages = true
    private var hasResult = false
    /**
     * Cursor copied from the last response and sent with the next request; search() clears it.
     */
    private var pageBreak = ""

    fun search(keyword : String){
        this.keyword = keyword
        state.value = LoadState.LOADING
        loading = false
        morePages = true
        hasResult = false
        pageBreak = ""
        // The new request uses the same tag, so this drops a request still pending for the
        // previous keyword.
        HttpClient.getInstance().cancelTag("EverHubNoteSearchAuthorViewModel")
        requestAuthors()
    }


    fun loadMore(){
        // Without the loading check, repeated scroll callbacks could request the same page twice.
        if(morePages && !loading){
            requestAuthors()
        }
    }

    private fun requestAuthors(){
        // This is set before execute so that loadMore calls made while the request is in flight
        // are ignored.
        loading = true
        val account = ServiceLocator.accountManager().getAccount().info()
        val url = account.serviceUrl + "/third/discovery/client/restful/public/search/blog-user"
        val request = HttpClient.getInstance().newRequest()
        request.url(url)
        request.addParam("keyword",keyword)
        request.addParam("pagination.pageSize","15")
        request.addParam("pagination.pageBreak",pageBreak)
        request.addParam("highlightConfig.numOfFragments","1")
        request.addParam("highlightConfig.fragmentSize","60")
        request.addParam("highlightConfig.preTags","<font color='%230FB588'>")
        request.addParam("highlightConfig.postTags","</font>")
        request.tag("EverHubNoteSearchAuthorViewModel")
        request.execute(SearchAuthorCallback(this))
    }

    class SearchAuthorCallback(private val viewModel: EverHubNoteSearchAuthorViewModel) : ResponseCallback(){
        override fun onFailure(statusCode: Int, error: String) {
            if (Logger2.isLoggable(6, null)) {
                Logger2.log(6, null, null, "search author fail statusCode = $statusCode, error = $error")
            }
            viewModel.loading = false
            viewModel.handleRequestFail()
        }

        override fun onSuccess(statusCode: Int, response: String) {
            // This is cleared first so that every branch below, including the catch, leaves
            // loadMore free to run again.
            viewModel.loading = false
            try{
                val searchAuthorInfo =
                    Gson().fromJson(response, EverhubSearchAuthorInfo::class.java)
                // An empty page counts as a failure: after earlier pages it ends paging quietly,
                // otherwise it shows EMPTY.
                if(searchAuthorInfo.blogUser.isEmpty()){
                    viewModel.handleRequestFail()
                }else{
                    viewModel.pageBreak = searchAuthorInfo.pagination.pageBreak
                    // For example, a response with an empty pageBreak sets morePages to false, and
                    // later loadMore calls do nothing.
                    viewModel.morePages = viewModel.pageBreak.isNotEmpty()
                    viewModel.hasResult = true
                    // send can suspend until the UI collects, so it runs in viewModelScope instead
                    // of blocking the callback.
                    viewModel.viewModelScope.launch {
                        viewModel.resultChannel.send(Pair(searchAuthorInfo.blogUser,viewModel.morePages))
                    }
                    viewModel.state.value = LoadState.RESULT
                }
            }catch (e : Throwable){
                if (Logger2.isLoggable(6, null)) {
                    Logger2.log(6, null, null, "search author fail : $e")
                }
                viewModel.handleRequestFail()
            }
        }
    }



    /**
     * Setting morePages to false stops further loadMore requests. When pages already exist, an
     * empty page carrying false tells the collector that paging has ended.
     */
    private fun handleRequestFail(){
        morePages = false
        if(hasResult){
            viewModelScope.launch {
                resultChannel.send(Pair(ArrayList(),morePages))
            }
            state.value = LoadState.RESULT
        }else{
            state.value = LoadState.EMPTY
        }
    }

}
