package com.obnevio.velvitra.bean

import androidx.annotation.Keep

/** The co-space limits of each service level, as the server sends them (kept as JSON in the settings). */
@Keep
class PayWalls {
    var velvitraBasic: PayWallProto? = null
    var velvitraPlus: PayWallProto? = null
    var velvitraPremium: PayWallProto? = null
    var velvitraProfessional: PayWallProto? = null
    var velvitraBusiness: PayWallProto? = null
}
