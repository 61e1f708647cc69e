/*
 * Writes graph edges through a GraphWriter. deleteEdge builds one edge from two node ids and
 * passes it to deleteEdges on a background thread, then reports the outcome through
 * DeleteResultLogger or an error callback. deleteEdges and updateEdges run on the caller's thread
 * and never reach the writer for an empty list.
 */
package graph

import android.annotation.SuppressLint
import com.obnevio.jalnolix.bean.GraphEdge
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import logging.Logger2
import jalnolix.store.GraphWriter

object GraphNodeHelper {

    /**
     * Builds one edge from the two note ids and deletes it on the scheduler from io.reactivex.schedulers.Schedulers.io(), not
     * on the calling thread.
     */
    @SuppressLint("TimberArgCount")
    fun deleteEdge(sourceNoteId: String, destNoteId: String, edgeProcessor: GraphWriter<GraphEdge>) {
        // An exception thrown in this block, including one from the writer, goes to the error
        // callback below, not to the caller of deleteEdge.
        Observable.create(ObservableOnSubscribe<Boolean> { emitter ->
            val edgesInDB = mutableListOf<GraphEdge>()
            val edge = GraphEdge()
            edge.fromNodeResourceId = sourceNoteId
            edge.toNodeResourceId = destNoteId
            edgesInDB.add(edge)
            emitter.onNext(GraphNodeHelper.deleteEdges(edgesInDB, edgeProcessor))
            emitter.onComplete()
        })
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(DeleteResultLogger, { error ->
                Logger2.log(4, null, null, "GraphNodeHelper_delete edge failed: ${error.message}")
            })
    }

    fun deleteEdges(edges: MutableList<GraphEdge>, edgeProcessor: GraphWriter<GraphEdge>): Boolean {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "GraphNodeHelper_need delete to db edge size is ${edges.size} !")
        }
        // An empty list reports true without touching the writer; otherwise the writer's own
        // Boolean is returned.
        if (edges.isEmpty()) return true
        return edgeProcessor.delete(edges)
    }

    @SuppressLint("TimberArgCount")
    fun updateEdges(edges: MutableList<GraphEdge>, edgeProcessor: GraphWriter<GraphEdge>): Boolean {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "GraphNodeHelper_need update to db edge size is ${edges.size} !")
        }
        // Updating goes through the writer's insert, so the result is whatever insert reports for
        // the list.
        if (edges.isEmpty()) return true
        return edgeProcessor.insert(edges)
    }

}
