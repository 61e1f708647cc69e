package com.obnevio.retrofit.bean.velvitra

import androidx.annotation.Keep

/** The limits reply of one space. */
@Keep
class SpaceLimitBean : CommonResponseBean()
