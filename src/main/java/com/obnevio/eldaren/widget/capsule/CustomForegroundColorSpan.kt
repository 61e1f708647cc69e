package com.obnevio.eldaren.widget.capsule

import android.text.style.ForegroundColorSpan

/**
 * 仅作为标记使用的前景色Span，颜色值为0
 */
class CustomForegroundColorSpan protected constructor() : ForegroundColorSpan(0)
