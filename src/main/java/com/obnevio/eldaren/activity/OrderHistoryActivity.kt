/*
 * Lists order history from paged data and offers to cancel the subscription. onCreate reads the
 * offer code and wires a RecyclerView to the paging adapter with a load-state footer. It collects
 * the view model's pagingData into that adapter in lifecycleScope. A load-state listener toggles
 * the empty and loading views, the cancel button's visibility follows vipStatus, and the button
 * opens CancelsVipDialog only when an offer code exists.
 */
package com.obnevio.eldaren.activity

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.ActionBarUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.adapter.OrderHistoryAdapter
import com.obnevio.eldaren.adapter.OrderHistoryFooterAdapter
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.viewmodel.OrderHistoryViewModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class OrderHistoryActivity: EvernoteFragmentActivity() {

    companion object {
        /**
         * Compared with itemCount, so a value of zero means the list is empty.
         */
        const val DEFAULT_INDEX = 0
    }

    /**
     * Remains empty when the "OfferCode" extra is missing, and that empty value blocks the cancel
     * dialog.
     */
    private var offerCode = ""

    private val adapterLazy = lazy {
        OrderHistoryAdapter()
    }

    /**
     * The viewModels delegate scopes the view model to this activity and creates it on first
     * access.
     */
    private val viewModelLazy = viewModels<OrderHistoryViewModel>()

    internal val historyAdapter: OrderHistoryAdapter get() = adapterLazy.value

    internal val orderViewModel: OrderHistoryViewModel get() = viewModelLazy.value

    override fun onCreate(savedInstanceState: Bundle?) {
        intent.apply {
            // The extra is read before super.onCreate, because the intent is already available at
            // that point.
            offerCode = getStringExtra("OfferCode").orEmpty()
        }
        super.onCreate(savedInstanceState)
        ActionBarUtils.applyWindowColors(this, resources.getColor(R.color.yxcommon_day_fafafc_3))
        EldarenTracker.sendEvent("payment_history", "page_shown", "", "event_type" to "show")
        findViewById<RecyclerView>(R.id.order_list).apply {
            layoutManager = LinearLayoutManager(this@OrderHistoryActivity)
            // withLoadStateFooter returns a concatenated adapter for the list, while
            // historyAdapter itself still receives submitData.
            adapter = historyAdapter.withLoadStateFooter(OrderHistoryFooterAdapter())
        }

        findViewById<Toolbar>(R.id.toolbar_history_back).setNavigationOnClickListener {
            finish()
        }

        lifecycleScope.launch {
            // collectLatest cancels an unfinished submitData when newer PagingData arrives, and
            // lifecycleScope stops collection on destroy.
            orderViewModel.pagingData.collectLatest(historyAdapter::submitData)
        }

        historyAdapter.addLoadStateListener {
            // This runs on every load-state change; during the first refresh, itemCount is 0, so
            // the empty and loading views can show together.
            findViewById<FrameLayout>(R.id.layout_order_empty).isVisible = historyAdapter.itemCount == DEFAULT_INDEX
            findViewById<FrameLayout>(R.id.layout_order_loading).isVisible = it.refresh is LoadState.Loading
        }

        findViewById<AppCompatTextView>(R.id.cancel_subscribe).setOnClickListener {
            // With no offer code, the user sees a toast and no dialog opens.
            if (offerCode.isEmpty()) {
                Toast.makeText(this, R.string.payment_cancel_subscribe_tip, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            CancelsVipDialog(this, offerCode).show()
        }

        // Observed with this activity as the lifecycle owner, so updates arrive only while the
        // activity is active.
        orderViewModel.vipStatus.observe(this) {
            findViewById<AppCompatTextView>(R.id.cancel_subscribe).isVisible = it
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_order_history

    override fun isPinLockable(): Boolean {
        return false
    }

}
