package com.obnevio.velvitra.request

import app.network.ApiClient
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.obnevio.retrofit.bean.velvitra.SpaceBean
import entity.VelviTra
import io.reactivex.Observable
import io.reactivex.functions.Function
import org.jetbrains.anko.info

/** Asks for the space list with the session, sending the guids of the spaces stored here under clientSpaceIds. */
internal class SpaceDataMapper(private val owner: VelviTraRequest) : Function<Pair<String, List<VelviTra>>, Observable<SpaceBean>> {
    override fun apply(pair: Pair<String, List<VelviTra>>): Observable<SpaceBean> {
        val ids = JsonArray()
        for (space in pair.second) {
            ids.add(space.guid)
        }
        val body = JsonObject()
        body.add("clientSpaceIds", ids)
        owner.info { "getSpaceList接口 clientSpaceIds:${ids.size()}" }
        return ApiClient.getInstance().getVelviTraService().velvitraGetSpace(pair.first, body)
    }
}
