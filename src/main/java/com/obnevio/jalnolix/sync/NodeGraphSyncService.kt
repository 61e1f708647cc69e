/*
 * Runs graph sync as a queued background job: startSync guards against overlapping runs,
 * onHandleWork wraps GraphSyncSubscriber in a Maybe, and the subscriber calls requestGraphBatch.
 * Each batch is posted with the account token and last-sync marker, then parsed from JSON, and its
 * flags and contents are written to prefs and local storage. The marker advances only when
 * saveGraphData succeeds, and another batch is requested while the server reports more. The
 * running flag is shared across all instances and is cleared in doFinally whether the chain
 * succeeds or errors.
 */
package com.obnevio.jalnolix.sync

import android.content.Intent
import com.evernote.Evernote
import com.evernote.android.service.EvernoteJobIntentService
import com.evernote.util.ServiceLocator
import com.evernote.util.StringUtils
import com.google.gson.Gson
import com.obnevio.jalnolix.bean.GraphDataBean
import com.obnevio.utils.PrefUtil
import server.ServerConfig
import graph.GraphNodeHelper
import network.HttpClient
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import logging.Logger2 as Logger
import org.json.JSONObject
import jalnolix.store.GraphEdgeProcessor
import jalnolix.store.GraphNodeProcessor
import jalnolix.store.NodeTagProcessor
import java.net.HttpURLConnection
import java.util.concurrent.atomic.AtomicBoolean

class NodeGraphSyncService : EvernoteJobIntentService() {

    companion object {
        /**
         * Process-wide guard, set true by startSync and reset to false only from doFinally in
         * onHandleWork.
         */
        private val isSyncRunning = AtomicBoolean(false)

        /** Queues a graph sync unless one is already running; the flag clears when that sync ends. */
        @JvmStatic
        fun startSync() {
            // compareAndSet makes the check and the set one atomic step, so two threads calling
            // together cannot both enqueue.
            if (isSyncRunning.compareAndSet(false, true)) {
                EvernoteJobIntentService.enqueueWork(NodeGraphSyncService::class.java, Intent())
            }
        }
    }

    /**
     * Handles one batch, and when the saved batch reports hasMore, calls itself with the new
     * marker, adding one call level per extra batch. execute returns the response directly, so
     * this method waits for the network on the caller's thread.
     */
    internal fun requestGraphBatch(lastSync: String) {
        // Stays empty unless a saved batch reports hasMore, and an empty value ends the recursion.
        var nextSyncTime = ""
        val params = JSONObject()
        params.put("lastSync", lastSync)

        val baseUrl = "${ServerConfig.getBaseUrl()}/third/graph/graph/batch/get"
        val httpFetcher = HttpClient.getInstance().post()
        // A missing token is sent as an empty header rather than left out.
        httpFetcher.addHeader("auth", ServiceLocator.accountManager().account.info().authToken ?: "")
        httpFetcher.jsonBody(params.toString())
        httpFetcher.url(baseUrl)
        val response = httpFetcher.execute()
        if (response != null) {
            // A non-200 code or a null body skips parsing and leaves prefs and nextSyncTime
            // unchanged, so the loop stops here.
            if (response.code() == HttpURLConnection.HTTP_OK && response.body() != null) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "NodeGraphSyncService_request graph success!")
                }
                // Parse and storage exceptions are caught and logged here, so they do not reach
                // the Maybe's error consumer.
                kotlin.runCatching {
                    val graphDataBean: GraphDataBean =
                        Gson().fromJson(response.body()!!.string(), GraphDataBean::class.java)
                    // Both flags are stored before the data is saved, so they update even when
                    // saving fails.
                    PrefUtil.putBoolean(
                        Evernote.getEvernoteApplicationContext(),
                        ServiceLocator.accountManager().account.info().accountType.toString() +
                                "_graph_is_user_authorized_key", graphDataBean.isUserAuthorized
                    )
                    PrefUtil.putBoolean(
                        Evernote.getEvernoteApplicationContext(),
                        ServiceLocator.accountManager().account.info().accountType.toString() +
                                "_graph_can_show_key", graphDataBean.show
                    )
                    // The marker is stored only after a full save, so if the stored marker is A
                    // and this batch brings B but saving fails, the pref stays A and the next sync
                    // repeats this batch.
                    if (saveGraphData(graphDataBean)) {
                        PrefUtil.putString(
                            Evernote.getEvernoteApplicationContext(),
                            ServiceLocator.accountManager().account.info().accountType.toString() +
                                    "_graph_last_sync_key", graphDataBean.lastSync
                        )
                        if (Logger.isLoggable(4, null)) {
                            Logger.log(4, null, null, "NodeGraphSyncService_process graph data to database success!")
                        }
                        if (graphDataBean.hasMore) {
                            if (Logger.isLoggable(4, null)) {
                                Logger.log(4, null, null, "NodeGraphSyncService_has more data need sync!")
                            }
                            // Set only after the marker is saved, so the next request continues
                            // from this batch's lastSync.
                            nextSyncTime = graphDataBean.lastSync
                        }
                    } else if (Logger.isLoggable(6, null)) {
                        Logger.log(6, null, null, "NodeGraphSyncService_process graph data to database fail!")
                    }
                }.onFailure { e ->
                    if (Logger.isLoggable(6, null)) {
                        Logger.log(6, null, null, "NodeGraphSyncService_parse graph data error:$e")
                    }
                }

            } else {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(
                        6, null, null,
                        "NodeGraphSyncService_response graph data error,error code${response.code()}"
                    )
                }
            }
        } else {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "NodeGraphSyncService_request graph response is null!")
            }
        }
        // keep fetching while the server reports more data
        if (!StringUtils.isEmptyText(nextSyncTime)) {
            requestGraphBatch(nextSyncTime)
        }
    }

    /**
     * Applies a batch in the order tags, nodes, edges and returns false at the first failed step,
     * with empty lists counting as success. This method undoes nothing from the earlier steps when
     * a later one fails.
     */
    private fun saveGraphData(graphDataBean: GraphDataBean): Boolean {
        val nodeTags = graphDataBean.tags
        val nodeTagProcessor = NodeTagProcessor(ServiceLocator.accountManager().account)
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "GraphNodeHelper_need insert tags total size is ${nodeTags.size}!")
        }
        // If tag insertion fails, none of the batch's nodes or edges are applied.
        if (nodeTags.isEmpty()
            || nodeTagProcessor.insertNodeTags(nodeTags)
        ) {

            val nodes = graphDataBean.nodes
            val nodeProcessor = GraphNodeProcessor(ServiceLocator.accountManager().account)
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "GraphNodeHelper_need process GraphNodes total size is ${nodes.size}!")
            }
            if (!nodes.isEmpty()) {
                //create node
                val incrementNodes = nodeProcessor.filterIncrementNodes(nodes)
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "GraphNodeHelper_need insert to db node size is ${incrementNodes.size} !")
                }
                if (!incrementNodes.isEmpty()
                    && !nodeProcessor.insertNodes(incrementNodes)
                ) {
                    //insert node fail
                    return false
                }
                //update node
                val updateNodes = nodeProcessor.filterUpdateNodes(nodes)
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "GraphNodeHelper_need update to db node size is ${updateNodes.size} !")
                }
                // Updated nodes are written with insertNodes, the same call that is used for new
                // nodes.
                if (!updateNodes.isEmpty()
                    && !nodeProcessor.insertNodes(updateNodes)
                ) {
                    //update node fail
                    return false
                }
                val deleteNodes = nodeProcessor.filterDeleteNodes(nodes)
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "GraphNodeHelper_need delete to db node size is ${deleteNodes.size} !")
                }
                if (!deleteNodes.isEmpty()
                    && !nodeProcessor.delete(deleteNodes)
                ) {
                    //delete node fail
                    return false
                }
            }
            val edges = graphDataBean.edges
            val edgeProcessor = GraphEdgeProcessor(ServiceLocator.accountManager().account)
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "GraphNodeHelper_need process GraphEdges total size is ${edges.size}!")
            }
            if (!edges.isEmpty()) {
                val incrementEdges = edgeProcessor.filterIncrementEdges(edges)
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "GraphNodeHelper_need insert to db edge size is ${incrementEdges.size} !")
                }
                // The && chain runs edge updates only after inserts succeed and deletes only after
                // updates succeed. Updates and deletes go through GraphNodeHelper.
                return (incrementEdges.isEmpty() || edgeProcessor.insertEdges(
                    incrementEdges
                ))
                        && GraphNodeHelper.updateEdges(edgeProcessor.filterUpdateEdges(edges).toMutableList(), edgeProcessor)
                        && GraphNodeHelper.deleteEdges(edgeProcessor.filterDeleteEdges(edges).toMutableList(), edgeProcessor)
            }
            // Also reached when the node and edge lists are both empty, so a tags-only batch
            // counts as saved and advances the marker.
            return true
        }
        // Reached only when tag insertion failed.
        return false
    }

    /**
     * Returns as soon as the chain is subscribed, because the work runs on the computation
     * scheduler and the consumers run on the main thread.
     */
    override fun onHandleWork(intent: Intent) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "NodeGraphSyncService_start sync graph data!")
        }
        val graphSyncSubscriber = GraphSyncSubscriber(this)
        Maybe.create(graphSyncSubscriber)
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { isSyncRunning.set(false) }
            .subscribe(
                SyncSuccessConsumer,
                SyncErrorConsumer
            )
    }
}
