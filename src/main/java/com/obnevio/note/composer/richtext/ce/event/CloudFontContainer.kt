package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.Font
import com.obnevio.material.vip.common.bean.CloudFont
import com.obnevio.material.vip.common.bean.MaterialVip
import java.util.LinkedList

/**
 * The fonts a note uses, sorted: [fillFounts] have their file on the device, [waitDownloadQueue]
 * must be downloaded first, [notExistFonts] are unknown to the material store.
 */
class CloudFontContainer(
    val fillFounts: ArrayList<Font>,
    val waitDownloadQueue: LinkedList<MaterialVip<CloudFont>>,
    val notExistFonts: ArrayList<Font>
)
