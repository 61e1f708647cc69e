package com.obnevio.everscan.bean

import com.obnevio.library.bean.Material

/**
 * Whether the transcription asked for [material] (translateState 1) has come back: its text is in
 * the material's content.
 */
fun translateComplete(material: Material): Boolean =
        material.translateState == 1 && !material.content.isNullOrEmpty()
