/*
 * Filters graph data held in GraphCommandBean objects. One function keeps the nodes whose title
 * matches a search key, plus the edges between them. The other collects the neighbours of a
 * selected node and tags each one by edge type. Both apply isNotebookMatch, so a missing notebook
 * id on either side lets a node through.
 */
package jalnolix.filter

import android.text.TextUtils

import com.obnevio.jalnolix.command.bean.GraphCommandBean
import com.obnevio.jalnolix.command.bean.GraphCommandEdge
import com.obnevio.jalnolix.command.bean.GraphCommandNode
import com.obnevio.jalnolix.command.bean.GraphConfig
import com.obnevio.utils.isDarkTheme

import model.enums.SourceKind

import java.util.Locale

/**
 * <h3>filterNodesByTitle</h3>
 *
 * 根据文章标题搜索文章
 * @param searchKey 搜索关键字
 * @param existGraphBean 通过接口获取的原数据
 * @param curNotebookId 当前笔记本id
 * @return 返回GraphCmandBean
 */
fun filterNodesByTitle(searchKey: String, existGraphBean: GraphCommandBean?, curNotebookId: String?): GraphCommandBean {
    val searchGraphBean = GraphCommandBean()
    // The config is rebuilt from the current default locale and isDarkTheme rather than copied
    // from existGraphBean.
    searchGraphBean.graphConfig = GraphConfig(false,
        Locale.getDefault().toString(),
        isDarkTheme)
    // A title must equal the whole key, ignoring case: key "plan" keeps "Plan" but drops
    // "Planning". A null existGraphBean leaves nodes null.
    searchGraphBean.nodes = existGraphBean?.nodes?.filter { node ->
        node.nodeTitle.equals(searchKey, true) && isNotebookMatch(node.noteBookeId, curNotebookId)
    }
    val filterNodeGuidList = searchGraphBean.nodes?.map { node -> node.nodeGuid }
    val newEdges = mutableListOf<GraphCommandEdge>()
    // With no matching nodes the edge list stays empty, never null.
    if (!filterNodeGuidList.isNullOrEmpty()) {
        existGraphBean?.edges?.forEach {
            // An edge is kept only when both of its ends survived the filter, so links to
            // unmatched nodes are dropped.
            if (filterNodeGuidList.contains(it.sourceNodeGuid)
                && filterNodeGuidList.contains(it.destinationNodeGuid)) {
                newEdges.add(it)
            }
        }
    }
    searchGraphBean.edges = newEdges
    return searchGraphBean
}

/**
 * <h3>findRelatedNodes</h3>
 *
 * 找与当前Node相关联的Node节点及其关系（指向某节点或某节点指向）
 * @param originGraph 返回GraphCmandBean（接口原始数据）
 * @param selectedNodeId 当前选中的Node节点id
 * @param curNotebookId 当前笔记本id
 * @return 与当前Node相关联的Node节点及其关系Map<GraphCommandNode, Boolean>，key为相关联的Node节点，
 *         value为true表示系统推荐的关联，value为false表示其他关联
 */
fun findRelatedNodes(originGraph: GraphCommandBean, selectedNodeId: String, curNotebookId: String?): HashMap<GraphCommandNode, Boolean> {
    val map = hashMapOf<GraphCommandNode, Boolean>()
    val sourceNodeGuids = mutableListOf<String?>()
    val destinationNodeGuids =  mutableListOf<String?>()
    originGraph.edges?.takeIf{ it.isNotEmpty() }?.forEach {
        // Recommendation edges, in either direction, go to destinationNodeGuids; every other edge
        // type goes to sourceNodeGuids.
        if (it.edgeType == (SourceKind.SYSTEM_RECOMMEND.type)) {
            if (it.sourceNodeGuid == selectedNodeId) {
                destinationNodeGuids.add(it.destinationNodeGuid)
            }
            if (it.destinationNodeGuid == selectedNodeId) {
                destinationNodeGuids.add(it.sourceNodeGuid)
            }
        } else {
            if (it.sourceNodeGuid == selectedNodeId) {
                sourceNodeGuids.add(it.destinationNodeGuid)
            }
            if (it.destinationNodeGuid == selectedNodeId) {
                sourceNodeGuids.add(it.sourceNodeGuid)
            }
        }
    }
    originGraph.nodes?.forEach {
        sourceNodeGuids.forEach { guid ->
            if (guid == it.nodeGuid && isNotebookMatch(it.noteBookeId, curNotebookId)) {
                map[it] = false
            }
        }
        // The true pass runs after the false pass, so a node linked both by a recommendation and
        // by another edge ends up true.
        destinationNodeGuids.forEach { guid ->
            if (guid == it.nodeGuid && isNotebookMatch(it.noteBookeId, curNotebookId)) {
                map[it] = true
            }
        }
    }
    return map
}

/**
 * 笔记本id是否匹配
 */
private fun isNotebookMatch(nodeNotebookId: String?, curNotebookId: String?): Boolean {
    // TextUtils.isEmpty treats null as empty. An empty current id matches every node, and an empty
    // node id matches every notebook.
    return TextUtils.isEmpty(curNotebookId) || TextUtils.isEmpty(nodeNotebookId) || nodeNotebookId == curNotebookId
}
