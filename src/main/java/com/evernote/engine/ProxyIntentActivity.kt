package com.evernote.engine

import android.app.Activity
import android.os.Bundle
import com.xiaojinzi.component.impl.Router

/**
 * Proxy activity of the router's proxy intents (see DeepLinkHandler): it opens the route that its
 * intent carries, then finishes.
 */
class ProxyIntentActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.extras?.let { Router.with(this).proxyBundle(it).forward() }
        finish()
    }
}
