package model

import com.bumptech.glide.load.model.GlideUrl
import java.net.URL

/** An image URL loaded with the headers of [provider] (auth, user agent). */
class HeaderUrl(url: URL, provider: HeaderProvider) : GlideUrl(url, provider)
