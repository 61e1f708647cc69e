/*
 * Builds a sync request for one space and emits it once through an RxJava Observable. On
 * subscription, the given entity-type and offset pairs become a JSON array, each entry tagged with
 * a received count from SyncOffsets, or a default array is used instead. The array, space id and
 * update count then go to VelviTraSyncer.build, and the result is emitted before completion.
 */
package com.obnevio.velvitra.request

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import com.obnevio.velvitra.request.VelviTraSyncer.SyncOffsets

internal class SpaceEntityListSubscriber: ObservableOnSubscribe<JsonObject?> {

    /**
     * Pairs of entity type and offset; a null or empty list selects the default entries.
     */
    private val entityTypeOffsets: ArrayList<Pair<Int, Int?>>?
    private val receiveCountProvider: SyncOffsets
    private val repository: VelviTraSyncer
    private val spaceId: String

    constructor(
        repository: VelviTraSyncer,
        entityTypeOffsets: ArrayList<Pair<Int, Int?>>?,
        receiveCountProvider: SyncOffsets,
        spaceId: String
    ) {
        this.entityTypeOffsets = entityTypeOffsets
        this.spaceId = spaceId
        this.receiveCountProvider = receiveCountProvider
        this.repository = repository
    }

    override fun subscribe(emitter: ObservableEmitter<JsonObject?>) {
        val entityList = JsonArray()
        if (entityTypeOffsets != null && entityTypeOffsets.isNotEmpty()) {
            for (entry in entityTypeOffsets) {
                val entity = JsonObject()
                // A null second is allowed and Gson stores it as a JSON null offset.
                entity.addProperty("entityType", entry.first as Number)
                entity.addProperty("offset", entry.second as Number?)
                val type: Int = (entry.first as Number).toInt()
                // Entity types 2..5 each carry their own received count; others report 0
                var receivedCount: Number = 0
                when (type) {
                    2 -> receivedCount = receiveCountProvider.notebookOffset
                    3 -> receivedCount = receiveCountProvider.noteOffset
                    4 -> receivedCount = receiveCountProvider.memberOffset
                    5 -> receivedCount = receiveCountProvider.tombstoneOffset
                }
                entity.addProperty("clientReceiveCount", receivedCount)
                entityList.add(entity)
            }
        } else {
            // For example, with no offsets the array holds four entries, for types 2, 3, 4 and 5,
            // each with offset 0 and clientReceiveCount 0.
            for (i in 2..5) {
                val entity = JsonObject()
                entity.addProperty("entityType", i)
                entity.addProperty("offset", 0)
                entity.addProperty("clientReceiveCount", 0)
                entityList.add(entity)
            }
        }

        // updateCount is read when subscribe runs, so each new subscription reads it again.
        val json = repository.build(
            Pair("spaceId", spaceId),
            Pair("updateCount", repository.getUsn(spaceId)),
            Pair("entityListData", entityList))
        // One value is emitted, then completion; Observable.create passes exceptions thrown above
        // to onError.
        emitter.onNext(json)
        emitter.onComplete()
    }
}
