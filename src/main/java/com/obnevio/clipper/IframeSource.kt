package com.obnevio.clipper

import androidx.annotation.Keep

/**
 * A site whose article lives in an iframe: on pages of [host] the clipper clips the frame loaded
 * from [url] instead; [needRedirect] means the page must first be redirected to that frame.
 * Configured remotely as JSON ("clip_iframe_sources").
 */
@Keep
class IframeSource(val host: String, val url: String, val needRedirect: Boolean)
