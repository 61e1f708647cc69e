package com.evernote.android.ce.javascript.bridge

import cetemplate.TemplateType

/**
 * What the template page is opened on: the kind of templates, whether it came from a promotion,
 * and the series, sub-series and template to show first (empty: none).
 */
data class TemplateJsInfoProvider(
        val templateType: TemplateType,
        val promo: Boolean,
        val seriesId: String,
        val subSeriesId: String,
        val templateId: String
)
