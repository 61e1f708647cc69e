/*
 * A ViewModel that loads knowledge-graph data through query functions returning Rx streams, keeps
 * the last full graph in graphFullData and the tag map in tagMap, and publishes results through
 * LiveData. Every graph result passes through postGraphData, which either posts it as is or, when
 * its edge list exceeds a cap based on heap size, trims it on an IO thread and posts it on the
 * main thread. tagMap stays null until the loadTags callback fills it, and tagsLoadedLiveData
 * reports when that has happened; loadGraph and reloadGraph pass tagMap to their queries.
 * filterGraph, searchGraph, getNodeFlags and updateGraphRelation read graphFullData, which only
 * loadGraph and reloadGraph set. updateGraphRelation changes that stored graph, writes the new
 * edge to the database and emits its JSON on stringLiveData.
 */
package com.obnevio.jalnolix.viewmodel

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.evernote.util.ServiceLocator
import com.google.gson.Gson
import com.obnevio.jalnolix.bean.GraphEdge
import com.obnevio.jalnolix.command.bean.GraphCommandBean
import com.obnevio.jalnolix.command.bean.GraphCommandEdge
import com.obnevio.jalnolix.command.bean.GraphCommandFullData
import com.obnevio.jalnolix.command.bean.GraphCommandNode
import com.obnevio.jalnolix.command.bean.GraphCommandTag
import jalnolix.store.GraphEdgeProcessor
import app.jalnolix.queryBidiGraph
import app.jalnolix.queryCountByGuid
import app.jalnolix.queryEdgeCount
import app.jalnolix.queryFilteredGraph
import app.jalnolix.queryGraphWithGuid
import app.jalnolix.queryKnowledgeAtlas
import app.jalnolix.queryNodeMap
import app.jalnolix.queryNoteBookGraph
import app.jalnolix.queryTags
import model.enums.SourceKind
import io.reactivex.internal.operators.observable.ObservableCreate
import logging.Logger2
import io.reactivex.ObservableOnSubscribe

class GraphViewModel(application: Application) : AndroidViewModel(application) {
  /**
   * Prefix put in front of this class's log messages.
   */
  val tag = "GraphViewModel_"

  /**
   * Receives each graph from postGraphData, either whole or trimmed to the edge cap.
   */
  val graphLiveData: MutableLiveData<GraphCommandFullData> by lazy {
    MutableLiveData<GraphCommandFullData>()
  }

  /**
   * Receives the single-edge JSON from updateGraphRelation, or an empty string when that chain
   * fails.
   */
  val stringLiveData: MutableLiveData<String> by lazy {
    MutableLiveData<String>()
  }

  val tagsLoadedLiveData: MutableLiveData<Boolean> by lazy {
    MutableLiveData<Boolean>()
  }

  /**
   * Null until loadTags delivers, then replaced whole on each load.
   */
  var tagMap: HashMap<String, GraphCommandTag>? = null

  /**
   * The untrimmed graph from loadGraph or reloadGraph; filter, search and per-note results are
   * posted but not stored here, so each filter starts again from this graph.
   */
  var graphFullData: GraphCommandFullData? = null

  // 处理图谱加载过大卡顿的问题
  private fun postGraphData(data: GraphCommandFullData?) {
    // A null result posts nothing.
    data ?: return
    val bestSuitableEdgeCounts = getBestSuitableEdgeCounts()
    val sourceEdges = data.graphData.edges
    // With a cap of 800, a graph of 1200 edges is trimmed, while one of exactly 800, or one with a
    // null edge list, is posted unchanged.
    if (sourceEdges != null && sourceEdges.size > bestSuitableEdgeCounts) {
      someToDo(bestSuitableEdgeCounts, sourceEdges, data)
    } else {
      // LiveData.setValue must run on the main thread, so this branch relies on the caller's
      // stream delivering there.
      graphLiveData.value = data
      val logger = Logger2.instance
      if (logger.isLoggable(4, null)) {
        val format = "graph data post directly!"
        logger.log(4, null, null, "$tag$format")
      }
    }
  }

  /**
   * Keeps the first bestSuitableEdgeCounts edges in list order, plus the nodes at both ends of
   * each kept edge; a kept edge with an endpoint missing from the node list adds no nodes but
   * stays in the edges.
   */
  private fun someToDo(
    bestSuitableEdgeCounts: Int,
    sourceEdges: List<GraphCommandEdge>,
    data: GraphCommandFullData
  ) {
    io.reactivex.plugins.RxJavaPlugins.onAssembly(
      ObservableCreate<GraphCommandFullData?>(ObservableOnSubscribe { observableEmitter ->
        // 取前 bestSuitableEdgeCounts 条边数据
        val newData = GraphCommandBean()
        newData.currentNodeInternalUrl = data.graphData.currentNodeInternalUrl
        newData.currentNodeTitle = data.graphData.currentNodeTitle
        newData.currentNodeGuid = data.graphData.currentNodeGuid
        newData.graphConfig = data.graphData.graphConfig
        // subList returns a view backed by sourceEdges, not a separate copy.
        newData.edges = sourceEdges.subList(0, bestSuitableEdgeCounts)
        // A set, so a node touched by several edges is added once under the node class's equality;
        // the resulting order follows the set, not the source node list.
        val newNodes = hashSetOf<GraphCommandNode>()
        data.graphData.nodes?.let { allNodes ->
          newData.edges!!.forEach { edge ->
            val sourceNode = allNodes.find { it.nodeGuid == edge.sourceNodeGuid }
            val destNode = allNodes.find { it.nodeGuid == edge.destinationNodeGuid }
            if (sourceNode != null && destNode != null) {
              newNodes.add(sourceNode)
              newNodes.add(destNode)
            }
          }
        }

        newData.nodes = newNodes.toMutableList()
        // The trimmed bean is serialized again so the src JSON matches the trimmed data;
        // firstRender is carried over unchanged.
        val newSrc = Gson().toJson(newData)
        val newGraphData = GraphCommandFullData(newSrc, newData, data.firstRender)
        observableEmitter.onNext(newGraphData)
        observableEmitter.onComplete()
      })
    )
      .subscribeOn(io.reactivex.schedulers.Schedulers.io())
      .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
      .subscribe(
        { newGraphData ->
          val logger = Logger2.instance
          if (logger.isLoggable(4, null)) {
            val format = "graph node is too large,had filter data!"
            logger.log(4, null, null, "$tag$format")
          }
          // Runs on the main thread because of observeOn, so setting the value directly is allowed
          // here.
          graphLiveData.value = newGraphData
        },
        io.reactivex.internal.functions.Functions.ON_ERROR_MISSING,
        io.reactivex.internal.functions.Functions.EMPTY_ACTION,
        io.reactivex.internal.functions.Functions.emptyConsumer()
      )
  }

  /**
   * Maps the maximum heap in MB to an edge cap: for example 256 gives 300, 512 gives 800 and 2048
   * gives 1500. Free memory is only logged, and any exception falls back to 800.
   */
  private fun getBestSuitableEdgeCounts(): Int {
    // 默认是800
    return Result.runCatching {
      val runtime = Runtime.getRuntime()
      // 获得虚拟机最大可用内存，如果溢出，则返回Long.MAX_VALUE
      val maxMemory = runtime.maxMemory() / 1024 / 1024
      // freeMemory： 空闲内存
      val freeMemory = runtime.freeMemory() / 1024 / 1024

      val logger = Logger2.instance
      if (logger.isLoggable(4, null)) {
        val format = "maxMemory:${maxMemory}m freeMemory:${freeMemory}m"
        logger.log(4, null, null, "BestSuitableEdgeCounts_$format")
      }

      // 低于512M内存的边数上限为300，512M到1023M为800，1024M及以上为1500
      if (maxMemory in 512..1023) {
        800
      } else if (maxMemory < 512) {
        300
      } else { // >= 1024
        1500
      }
    }.getOrElse {
      val logger = Logger2.instance
      if (logger.isLoggable(6, null)) {
        val format = "get getBestSuitableEdgeCounts error:$it"
        logger.log(6, null, null, "BestSuitableEdgeCounts_$format")
      }
      800
    }
  }

  fun loadGraph() {
    // Stores the result as the new full graph before posting it, so later filters and searches
    // work from this graph.
    queryBidiGraph(tagMap).subscribe(
      {
        graphFullData = it
        postGraphData(it)
      },
      io.reactivex.internal.functions.Functions.ON_ERROR_MISSING,
      io.reactivex.internal.functions.Functions.EMPTY_ACTION,
      io.reactivex.internal.functions.Functions.emptyConsumer()
    )
  }

  fun filterGraph(notebookGuid: String?) {
    // A null or empty guid reposts the stored full graph without a query, which undoes an earlier
    // notebook filter.
    if (TextUtils.isEmpty(notebookGuid)) {
      postGraphData(graphFullData)
      return
    }
    // Passes the stored graph data, which is null if no full load has delivered yet.
    queryNoteBookGraph(notebookGuid!!, graphFullData?.graphData).subscribe(
      {
        postGraphData(it)
      },
      io.reactivex.internal.functions.Functions.ON_ERROR_MISSING,
      io.reactivex.internal.functions.Functions.EMPTY_ACTION,
      io.reactivex.internal.functions.Functions.emptyConsumer()
    )
  }

  fun searchGraph(words: String, trashedIds: String?) {
    // Unlike filterGraph, empty search text does nothing and does not restore the full graph.
    if (TextUtils.isEmpty(words)) {
      return
    }
    queryFilteredGraph(words, graphFullData?.graphData, trashedIds).subscribe(
      {
        postGraphData(it)
      },
      io.reactivex.internal.functions.Functions.ON_ERROR_MISSING,
      io.reactivex.internal.functions.Functions.EMPTY_ACTION,
      io.reactivex.internal.functions.Functions.emptyConsumer()
    )
  }

  /**
   * The result is posted but not stored, so graphFullData still holds the last full graph.
   */
  fun loadGraphForNote(noteGuid: String, noteTitle: String) {
    queryGraphWithGuid(noteGuid, noteTitle).subscribe(
      {
        postGraphData(it)
      },
      io.reactivex.internal.functions.Functions.ON_ERROR_MISSING,
      io.reactivex.internal.functions.Functions.EMPTY_ACTION,
      io.reactivex.internal.functions.Functions.emptyConsumer()
    )
  }

  fun countNotesInNoteBook(noteBookId: String): LiveData<Int> {
    // A fresh LiveData is made on each call and gets its value only when the query emits.
    val count = MutableLiveData<Int>()
    queryCountByGuid(noteBookId).subscribe(
      { count.value = it },
      io.reactivex.internal.functions.Functions.ON_ERROR_MISSING,
      io.reactivex.internal.functions.Functions.EMPTY_ACTION,
      io.reactivex.internal.functions.Functions.emptyConsumer()
    )
    return count
  }

  fun reloadGraph() {
    // Uses queryKnowledgeAtlas instead of queryBidiGraph, but likewise replaces graphFullData
    // before posting.
    queryKnowledgeAtlas(tagMap).subscribe(
      {
        graphFullData = it
        postGraphData(it)
      },
      io.reactivex.internal.functions.Functions.ON_ERROR_MISSING,
      io.reactivex.internal.functions.Functions.EMPTY_ACTION,
      io.reactivex.internal.functions.Functions.emptyConsumer()
    )
  }

  fun getTotalCount(): LiveData<Int> {
    val count = MutableLiveData<Int>()
    queryEdgeCount().subscribe(
      { count.value = it },
      io.reactivex.internal.functions.Functions.ON_ERROR_MISSING,
      io.reactivex.internal.functions.Functions.EMPTY_ACTION,
      io.reactivex.internal.functions.Functions.emptyConsumer()
    )
    return count
  }

  /**
   * The node map is delivered as is; it does not go through the edge-cap trimming.
   */
  fun getNodeFlags(noteGuid: String, trashedIds: String?): LiveData<HashMap<GraphCommandNode, Boolean>> {
    val data = MutableLiveData<HashMap<GraphCommandNode, Boolean>>()
    queryNodeMap(noteGuid, graphFullData?.graphData, trashedIds).subscribe(
      {
        data.value = it
      },
      io.reactivex.internal.functions.Functions.ON_ERROR_MISSING,
      io.reactivex.internal.functions.Functions.EMPTY_ACTION,
      io.reactivex.internal.functions.Functions.emptyConsumer()
    )
    return data
  }

  fun loadTags() {
    queryTags().subscribe(
      {
        // tagsLoadedLiveData is set only after tagMap is assigned, so observers that load the
        // graph on that signal will see the tags.
        tagMap = it
        val logger = Logger2.instance
        if (logger.isLoggable(4, null)) {
          val format = "Tag size is ${it.size}!"
          logger.log(4, null, null, "$tag$format")
        }
        tagsLoadedLiveData.value = true
      },
      io.reactivex.internal.functions.Functions.ON_ERROR_MISSING,
      io.reactivex.internal.functions.Functions.EMPTY_ACTION,
      io.reactivex.internal.functions.Functions.emptyConsumer()
    )
  }

  // 用新边替换两节点间已有的边（两个方向），写入数据库，并把只含新边的 JSON 发给 stringLiveData
  fun updateGraphRelation(sourceNodeGuid: String?, destNodeGuid: String) {
    val logger = Logger2.instance
    if (logger.isLoggable(4, null)) {
      val format = "updateGraphRelation executed!"
      logger.log(4, null, null, "$tag$format")
    }
    io.reactivex.plugins.RxJavaPlugins.onAssembly(
      ObservableCreate(ObservableOnSubscribe<String?> { observableEmitter ->
        graphFullData?.graphData?.let { receivedGraphData ->
          receivedGraphData.edges ?: run {
            observableEmitter.onComplete()
            return@ObservableOnSubscribe
          }
          // A null source becomes an empty string in the new edge, while the removal lookups below
          // still compare against the null.
          val command = GraphCommandEdge(
            sourceNodeGuid ?: "",
            destNodeGuid,
            1.0f,
            SourceKind.USER.getType()
          )

          // Edits a copy; the stored graph sees the change only at the reassignment below.
          val updatedEdges = ArrayList<GraphCommandEdge>(receivedGraphData.edges!!)
          // Removes at most one edge in each direction: given A→B and B→A, both go and a single
          // A→B with weight 1.0 is added, but any further duplicates remain.
          updatedEdges.find {
            it.sourceNodeGuid == sourceNodeGuid && it.destinationNodeGuid == destNodeGuid
          }?.let {
            updatedEdges.remove(it)
          }

          updatedEdges.find {
            it.sourceNodeGuid == destNodeGuid && it.destinationNodeGuid == sourceNodeGuid
          }?.let {
            updatedEdges.remove(it)
          }

          updatedEdges.add(command)
          // Changes the stored graph in place; graphLiveData is not posted again here.
          receivedGraphData.edges = updatedEdges

          // src is serialized again so it matches the changed edge list.
          val tempSrc = Gson().toJson(receivedGraphData)
          graphFullData?.src = tempSrc

          val edgeCommand = GraphCommandBean()
          val edgeList = arrayListOf<GraphCommandEdge>()
          edgeList.add(command)
          edgeCommand.edges = edgeList
          val json = Gson().toJson(edgeCommand)

          // Turns the command edge into the GraphEdge form that GraphEdgeProcessor writes to the
          // database.
          val edges: MutableList<GraphEdge> = ArrayList(edgeList.size)
          edgeList.forEach { edge ->
            val graphEdge = GraphEdge()
            graphEdge.fromNodeResourceId = edge.sourceNodeGuid
            graphEdge.toNodeResourceId = edge.destinationNodeGuid
            graphEdge.edgeType = edge.edgeType
            graphEdge.weight = edge.weight
            edges.add(graphEdge)
          }

          // The account is read at emission time, on the IO thread.
          val account = ServiceLocator.accountManager().account
          val processor = GraphEdgeProcessor(account)

          val logger = Logger2.instance
          if (logger.isLoggable(4, null)) {
            val format = "GraphNodeHelper_"
            logger.log(4, null, null, "$format" + "need update to db edge size is ${edges.size} !")
          }

          if (edges.isNotEmpty()) {
            processor.insert(edges)
          }
          // The JSON holding only the new edge is emitted after the database insert runs.
          observableEmitter.onNext(json)
          observableEmitter.onComplete()
        } ?: observableEmitter.onComplete()
      })
    )
      .subscribeOn(io.reactivex.schedulers.Schedulers.io())
      .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
      .onErrorReturn {
        // Any error in the chain, including one from the database insert, becomes an empty string,
        // so the subscriber gets a value instead of a failure.
        if (logger.isLoggable(6, null)) {
          logger.log(6, null, null, "$tag" + "updateGraphRelation error:$it")
        }
        ""
      }
      .subscribe(
        {
          // Runs on the main thread after observeOn.
          stringLiveData.value = it
        },
        io.reactivex.internal.functions.Functions.ON_ERROR_MISSING,
        io.reactivex.internal.functions.Functions.EMPTY_ACTION,
        io.reactivex.internal.functions.Functions.emptyConsumer()
      )
  }
}
