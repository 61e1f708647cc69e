/*
 * Shows a list of message cards and keeps it current. In onCreate the activity registers with the
 * event bus, attaches the lazily built adapter to the list, observes the view model's message
 * LiveData and then asks for the first load. Every later reload goes through
 * viewModel.observeMessages(). That call is made on pull-to-refresh, on a bus notification, and
 * after a tapped card has been handled. Tapping a card may open a room or a detail screen from the
 * card's url, and it also hands the item to ExportNoticeManager. The bus registration in onCreate
 * must stay paired with the unregister in onDestroy.
 */
package com.obnevio.eldaren.activity

import android.net.Uri
import android.os.Bundle
import androidx.activity.viewModels
import androidx.annotation.Keep
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import bus.RxBus as EventBus
import com.evernote.util.ActionBarUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.adapter.SolviraMessageAdapter
import com.obnevio.eldaren.mine.activity.BaseTitleBarActivity
import com.obnevio.eldaren.notice.ExportNoticeManager
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.util.launchDetail
import com.obnevio.eldaren.viewmodel.SolviraMessageViewModel
import com.obnevio.eldaren.viewmodel.LoadState
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.websocket.bean.WebSocketNotificationEmptyBean
import com.obnevio.websocket.bean.WebSocketReceiveListBean
import com.obnevio.websocket.db.WebSocketDao

class SolviraMessageActivity : BaseTitleBarActivity() {
    /**
     * Each getter runs findViewById on every access, and `!!` throws if the layout lacks the id.
     */
    private val iv_back get() = findViewById<android.widget.ImageView>(R.id.iv_back)!!
    private val refresh_layout get() = findViewById<com.scwang.smartrefresh.layout.SmartRefreshLayout>(R.id.refresh_layout)!!
    private val recycler_view get() = findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view)!!

    /**
     * The lazy mode has no locking, so the adapter must only be touched from the main thread. The
     * tap callback can receive a null item.
     */
    val adapter by lazy(LazyThreadSafetyMode.NONE) {
        SolviraMessageAdapter {
            val nativeUrl = it?.data?.url
            // For a url with the openCollectionsDetail prefix and "?guid=abc", the room screen
            // opens with "abc". A missing or empty guid opens nothing.
            if (nativeUrl != null &&
                nativeUrl.startsWith("yxkollector://openCollectionsDetail")
            ) {
                Uri.parse(nativeUrl)?.apply {
                    getQueryParameter("guid")?.let {
                        if (it.isNotEmpty()) {
                            SolviraRoomActivity.launch(this@SolviraMessageActivity, it)
                        }
                    }
                }
            } else if (it != null) {
                // The published-collection branch needs both query values. With guid=n1 and
                // collectionsGuid=b1, the detail screen opens for n1 inside b1. If either value is
                // empty, nothing opens.
                val nativeUrl = it.data?.url
                if (nativeUrl != null && nativeUrl
                        .startsWith("yxkollector://openPublishedCollection")
                ) {
                    Uri.parse(nativeUrl)?.apply {
                        val noteGuid = getQueryParameter("guid")
                        val noteBookGuid = getQueryParameter("collectionsGuid")
                        if (!noteGuid.isNullOrEmpty() && !noteBookGuid.isNullOrEmpty()) {
                            this@SolviraMessageActivity.launchDetail(
                                noteGuid,
                                noteBookGuid
                            )
                        }
                    }
                }
            }

            // This step runs whether or not a url branch matched. On success the list reloads so
            // the handled card's state shows, and failures are ignored.
            it?.let { item ->
                ExportNoticeManager.handle(item, object : WebSocketDao.ResultCallback {
                    override fun onSuccess() {
                        viewModel.observeMessages()
                    }

                    override fun onFailure() {

                    }
                })
            }

            // The click is tracked on every tap, including taps with a null item.
            EldarenTracker.track {
                message {
                    click("message_card")
                }
            }
        }
    }

    internal val viewModel by viewModels<SolviraMessageViewModel>()

    override fun getTitleText(): String = getString(R.string.messages_channel_title)

    override fun onBackPressed() {
        // Any notice still showing is dismissed before the screen is left.
        ExportNoticeManager.dismiss()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering makes showWebSocketRedDot receive bus events until onDestroy.
        EventBus.getDefault().register(this)

        recycler_view.apply {
            layoutManager = LinearLayoutManager(this@SolviraMessageActivity)
            adapter = this@SolviraMessageActivity.adapter
        }

        // Pull-to-refresh shows the center loader and ends the pull at once. It then requests
        // messages again.
        refresh_layout.setOnRefreshListener {
            showCenterLoading()
            it.finishRefresh()
            viewModel.observeMessages()
        }
        // Load-more is off, so each request replaces the whole list.
        refresh_layout.setEnableLoadMore(false)

        iv_back?.setOnClickListener { finish() }

        // A Success payload is cast to WebSocketReceiveListBean, and any other payload type
        // throws. If isSuccess() is false, only the default empty view is shown and the center
        // loader stays visible.
        viewModel.messageLiveData.observe(this, Observer {
            when (it) {
                is LoadState.Success<*> -> {
                    (it.any as WebSocketReceiveListBean).isSuccess().let { success ->
                        if (success) {
                            (it.any as WebSocketReceiveListBean).data.also { list ->
                                adapter.updateMessages(list.records.orEmpty())
                                refresh_layout.finishRefresh()
                                hideCenterLoading()
                                // Null records reach the adapter as an empty list, and then the
                                // no-data text is shown.
                                if (list.records.isNullOrEmpty()) {
                                    showEmpty(getString(R.string.search_no_data))
                                } else {
                                    hideEmpty()
                                }
                            }
                        } else {
                            showEmpty()
                        }
                    }
                }

                is LoadState.Error -> showEmpty()
                else -> {}
            }
        })

        // This is the first load, made once the observer is in place.
        viewModel.observeMessages()

        EldarenTracker.track {
            message {
                show()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun setStatusBarGrayBg() {
        ActionBarUtils.applyWindowColors(
            this,
            resources.getColor(R.color.eldaren_main_bg)
        )
    }

    @Keep
    @RxBusSubscribe
    fun showWebSocketRedDot(data: WebSocketNotificationEmptyBean?) {
        try {
            viewModel.observeMessages()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_solvira_message
}
