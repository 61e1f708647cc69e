/*
 * Builds graph payloads, counts and tag maps as cold RxJava Observables. Their work runs on the IO
 * scheduler and their results arrive on the Android main thread. The provider-backed queries
 * create a fresh JalnoLixProvider for the current account on each subscription. They fill a
 * GraphCommandBean with nodes, edges and a GraphConfig holding the default locale and dark-mode
 * flag, then wrap it with its Gson JSON in GraphCommandFullData. The notebook, keyword and
 * node-map queries never touch the provider and only narrow a bean the caller already holds, so a
 * provider-backed query must run first to supply it.
 */
package app.jalnolix

import com.evernote.util.ServiceLocator
import com.google.gson.Gson
import com.obnevio.jalnolix.command.bean.GraphCommandBean
import com.obnevio.jalnolix.command.bean.GraphCommandEdge
import com.obnevio.jalnolix.command.bean.GraphCommandFullData
import com.obnevio.jalnolix.command.bean.GraphCommandNode
import com.obnevio.jalnolix.command.bean.GraphCommandTag
import com.obnevio.jalnolix.command.bean.GraphConfig
import com.obnevio.jalnolix.bean.GraphNode
import com.obnevio.utils.isDarkTheme
import jalnolix.filter.filterNodesByTitle
import jalnolix.filter.findRelatedNodes
import model.enums.SourceKind
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import logging.Logger2
import java.util.Locale

/**
 * Nothing runs until subscription, and the whole query runs again on every subscription. Nodes
 * come from getNodesByEdgeType with the USER source kind type and the caller's tag map, which may
 * be null and is passed through as is. The third GraphCommandFullData argument is true here, as in
 * the other provider-backed queries, and false in the filtering ones.
 */
fun queryBidiGraph(params: HashMap<String, GraphCommandTag>?): Observable<GraphCommandFullData?> =
    Observable.create<GraphCommandFullData?> { emitter ->
        val queryTimeStart = System.currentTimeMillis()
        // The account is read inside the subscribe block, so each subscription uses whatever
        // account is current at that moment.
        val provider = JalnoLixProvider(ServiceLocator.accountManager().account)
        val requestData = GraphCommandBean()
        requestData.apply {
            graphType = "bidi"
            nodes = provider.getNodesByEdgeType(SourceKind.USER.type, params)
            edges = provider.getEdgesByType(SourceKind.USER.type)
            graphConfig = GraphConfig(
                enableUnrelatedNote = false,
                locale = Locale.getDefault().toString(),
                darkmode = isDarkTheme
            )
        }
        // The JSON is taken from the fully populated bean, so any change made to the bean after
        // this line would not appear in the string.
        val jsonData = Gson().toJson(requestData)
        val result = GraphCommandFullData(jsonData, requestData, true)
        // The item is emitted before the cost is measured, so the logged time covers querying,
        // serialization and handing the item to the observeOn queue, but not the main-thread
        // consumer.
        emitter.onNext(result)
        emitter.onComplete()
        val logger = Logger2.instance
        // The check means the message string is only built when level 3 is loggable.
        if (logger.isLoggable(3, null)) {
            logger.log(
                3, null, null,
                "GraphDataQueryManager_${
                    "Get graph data bidi cost:${System.currentTimeMillis() - queryTimeStart}"
                }"
            )
        }
    }.subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .onErrorReturn { null }

/**
 * 知识地图
 */
fun queryKnowledgeAtlas(params: HashMap<String, GraphCommandTag>?): Observable<GraphCommandFullData?> =
    Observable.create<GraphCommandFullData?> { emitter ->
        val queryTimeStart = System.currentTimeMillis()
        val provider = JalnoLixProvider(ServiceLocator.accountManager().account)
        val requestData = GraphCommandBean()
        requestData.apply {
            graphType = "knowledgeAtlas"
            // Unlike the bidi query, nodes come from getAllNodes with the tag map and edges from
            // getAllEdges, with no source-kind argument.
            nodes = provider.getAllNodes(params)
            edges = provider.getAllEdges()
            graphConfig = GraphConfig(
                enableUnrelatedNote = false,
                locale = Locale.getDefault().toString(),
                darkmode = isDarkTheme
            )
        }
        val jsonData = Gson().toJson(requestData)
        val result = GraphCommandFullData(jsonData, requestData, true)
        emitter.onNext(result)
        emitter.onComplete()
        val logger = Logger2.instance
        if (logger.isLoggable(3, null)) {
            logger.log(
                3, null, null,
                "GraphDataQueryManager_${
                    "Get graph data cost:${System.currentTimeMillis() - queryTimeStart}"
                }"
            )
        }
    }.subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .onErrorReturn { null }

/**
 * 笔记本
 */
fun queryNoteBookGraph(
    noteBookId: String,
    bean: GraphCommandBean?
): Observable<GraphCommandFullData?> = Observable.create<GraphCommandFullData?> { emitter ->
    if (bean == null) {
        // A null bean still produces one emitted item, an empty GraphCommandBean, so subscribers
        // receive a value instead of completion alone.
        val requestData = GraphCommandBean()
        val jsonData = Gson().toJson(requestData)
        val result = GraphCommandFullData(jsonData, requestData, false)
        emitter.onNext(result)
    } else {
        // A new bean is built rather than the caller's being changed, so the input can be filtered
        // again later. Only graphConfig, nodes and edges are set, and graphType and the
        // current-node fields are not copied over.
        val filterJalnoLixData = GraphCommandBean().apply {
            graphConfig = GraphConfig(
                enableUnrelatedNote = false,
                locale = Locale.getDefault().toString(),
                darkmode = isDarkTheme
            )
            // Keeps the nodes whose noteBookeId equals noteBookId; a null node list stays null.
            nodes = bean.nodes?.filter { node ->
                node.noteBookeId == noteBookId
            }
            val nodeGuidList = nodes?.map { node -> node.nodeGuid }
            // An edge is kept only when both of its endpoints are among the kept nodes. For
            // example, with nodes A and B in the notebook, C outside it, and edges A-B and B-C,
            // the guid list is [A, B]. A-B is kept and B-C is dropped. With no kept nodes the edge
            // list is empty, not null. Each contains call scans the list.
            edges = ArrayList<GraphCommandEdge>().apply {
                if (!nodeGuidList.isNullOrEmpty()) {
                    bean.edges?.let {
                        it.forEach { e ->
                            if (nodeGuidList.contains(e.sourceNodeGuid) && nodeGuidList.contains(
                                    e.destinationNodeGuid
                                )
                            ) {
                                add(e)
                            }
                        }
                    }
                }
            }
        }
        val jsonData = Gson().toJson(filterJalnoLixData)
        val result = GraphCommandFullData(jsonData, filterJalnoLixData, false)
        emitter.onNext(result)
    }
    // Both branches reach this line after exactly one onNext.
    emitter.onComplete()
}.subscribeOn(io.reactivex.schedulers.Schedulers.io())
    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
    .onErrorReturn { null }

fun queryFilteredGraph(
    keyword: String,
    bean: GraphCommandBean?,
    filter: String?
): Observable<GraphCommandFullData?> =
    Observable.create<GraphCommandFullData?> { emitter ->
        if (bean == null) {
            val requestData = GraphCommandBean()
            val jsonData = Gson().toJson(requestData)
            val result = GraphCommandFullData(jsonData, requestData, false)
            emitter.onNext(result)
        } else {
            // Keyword and filter matching is left to filterNodesByTitle, and its result is
            // serialized and wrapped with false, as in the notebook query.
            val filterJalnoLixData =
                filterNodesByTitle(keyword, bean, filter)
            val jsonData = Gson().toJson(filterJalnoLixData)
            val result = GraphCommandFullData(jsonData, filterJalnoLixData, false)
            emitter.onNext(result)
        }
        emitter.onComplete()
    }.subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .onErrorReturn { null }

fun queryGraphWithGuid(
    guid: String?,
    title: String?
): Observable<GraphCommandFullData?> = Observable.create<GraphCommandFullData?> { emitter ->
    val queryTimeStart = System.currentTimeMillis()
    val provider = JalnoLixProvider(ServiceLocator.accountManager().account)
    val requestData = GraphCommandBean().apply {
        graphConfig = GraphConfig(
            enableUnrelatedNote = false,
            locale = Locale.getDefault().toString(),
            darkmode = isDarkTheme
        )
        // guid!! throws when guid is null, which fails the Observable before anything is emitted.
        // After that check the later uses of guid are smart-cast to non-null.
        nodes = provider.getLinkedNodes(guid!!)
        edges = provider.getEdgesByNoteAndType(guid, SourceKind.USER.type)
        currentNodeGuid = guid
        currentNodeTitle = title
        currentNodeInternalUrl =
            com.google.android.exoplayer2.util.MixedUtils.buildNoteLinkUrl(ServiceLocator.accountManager().account, guid)
    }
    // With no linked nodes the graph shows the current note on its own
    if (requestData.nodes?.isEmpty() == true) {
        // Only an empty list reaches this branch; a null node list is left null because null ==
        // true is false. The single node takes the guid, the title or "", the URL built above or
        // "", an empty fourth value and an empty list.
        requestData.nodes = listOf(
            GraphCommandNode(
                guid!!,
                title ?: "",
                requestData.currentNodeInternalUrl ?: "",
                "",
                listOf()
            )
        )
    }
    val jsonData = Gson().toJson(requestData)
    val result = GraphCommandFullData(jsonData, requestData, true)
    emitter.onNext(result)
    emitter.onComplete()
    val logger = Logger2.instance
    if (logger.isLoggable(3, null)) {
        logger.log(
            3, null, null,
            "GraphDataQueryManager_${
                "Get graph data with guid cost:${System.currentTimeMillis() - queryTimeStart}"
            }"
        )
    }
}.subscribeOn(io.reactivex.schedulers.Schedulers.io())
    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
    .onErrorReturn { null }

/**
 * Emits the provider's linked notes for nodeGuid. Any failure becomes an empty list, so an error
 * looks the same as a note with no links.
 */
fun queryRelatedNodes(nodeGuid: String): Observable<List<GraphNode>> =
    Observable.create<List<GraphNode>> { emitter ->
        val provider = JalnoLixProvider(ServiceLocator.accountManager().account)
        emitter.onNext(provider.getLinkedNotes(nodeGuid))
        emitter.onComplete()
    }.subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .onErrorReturn { listOf() }

/**
 * A failed query becomes 0, which subscribers cannot tell apart from a real zero.
 */
fun queryNodeCount(): Observable<Int> = Observable.create(
    ObservableOnSubscribe<Int> { emitter ->
        val provider = JalnoLixProvider(ServiceLocator.accountManager().account)
        emitter.onNext(provider.getNodeCount())
        emitter.onComplete()
    })
    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
    .onErrorReturn { 0 }

/**
 * The emitted value is provider.getNoteCount(), and failures become 0 as in queryNodeCount.
 */
fun queryEdgeCount(): Observable<Int> = Observable.create(
    ObservableOnSubscribe<Int> { emitter ->
        val provider = JalnoLixProvider(ServiceLocator.accountManager().account)
        emitter.onNext(provider.getNoteCount())
        emitter.onComplete()
    })
    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
    .onErrorReturn { 0 }

/**
 * A null nodeGuid makes the !! throw, and onErrorReturn turns that into 0; otherwise the guid goes
 * to getNoteCountByNotebook.
 */
fun queryCountByGuid(nodeGuid: String?): Observable<Int> = Observable.create<Int> { emitter ->
    val provider = JalnoLixProvider(ServiceLocator.accountManager().account)
    emitter.onNext(provider.getNoteCountByNotebook(nodeGuid!!))
    emitter.onComplete()
}.subscribeOn(io.reactivex.schedulers.Schedulers.io())
    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
    .onErrorReturn { 0 }

/**
 * findRelatedNodes
 */
fun queryNodeMap(
    keyword: String,
    bean: GraphCommandBean?,
    filter: String?
): Observable<HashMap<GraphCommandNode, Boolean>> = Observable.create<HashMap<GraphCommandNode, Boolean>> { emitter ->
    if (bean == null) {
        // A null bean gives an empty map instead of an error.
        emitter.onNext(hashMapOf())
    } else {
        // Argument order differs from filterNodesByTitle: here the bean comes first, followed by
        // keyword and filter.
        emitter.onNext(findRelatedNodes(bean, keyword, filter))
    }
    emitter.onComplete()
}.subscribeOn(io.reactivex.schedulers.Schedulers.io())
    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
    .onErrorReturn { hashMapOf() }

/**
 * 获取TAG列表
 */
fun queryTags(): Observable<HashMap<String, GraphCommandTag>> = Observable.create(
    ObservableOnSubscribe<HashMap<String, GraphCommandTag>> { emitter ->
        val provider = JalnoLixProvider(ServiceLocator.accountManager().account)
        // The emitted map has the same type as the params of queryBidiGraph and
        // queryKnowledgeAtlas, so it can be passed straight into them. A failure yields an empty
        // map.
        emitter.onNext(provider.getTags())
        emitter.onComplete()
    }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
    .onErrorReturn { hashMapOf() }
