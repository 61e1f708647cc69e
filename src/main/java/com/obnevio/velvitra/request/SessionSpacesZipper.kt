package com.obnevio.velvitra.request

import entity.VelviTra
import io.reactivex.functions.BiFunction

/** Pairs the session with the spaces stored here, for [SpaceDataMapper]. */
internal object SessionSpacesZipper : BiFunction<String, List<VelviTra>, Pair<String, List<VelviTra>>> {
    override fun apply(session: String, spaces: List<VelviTra>) = Pair(session, spaces)
}
