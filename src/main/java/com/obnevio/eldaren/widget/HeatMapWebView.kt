/*
 * Hosts a web heat map page for an account and reports the page's events to the tracker. initView
 * configures the view, keeps it invisible, registers it to page scripts as noteEditor, sets the
 * auth cookie and loads the page. setupHeatMap then calls window.EN on that page with the token
 * and join date and makes the view visible, so it needs the page to be loaded first. Page scripts
 * report back through handleJavascriptEvent, and onTouchEvent decides when parents may take over a
 * drag.
 */
package com.obnevio.eldaren.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import com.evernote.android.ce.eldaren.HeatMapMoveEvent
import com.evernote.client.AbstractAccount
import com.evernote.ui.util.EnWebView
import com.obnevio.eldaren.R
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.util.WebViewConfigurator
import java.net.URLEncoder
import java.util.Locale
import app.eldaren.event.EventParser
import app.util.AppUtils

@SuppressLint("JavascriptInterface")
class HeatMapWebView : EnWebView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private var startX: Float = 0f

    /**
     * This is a third of the system touch slop, so for a scaled slop of 24 px a drag of more than
     * 8 px counts as horizontal.
     */
    private val touchSlop: Int by lazy {
        val viewConfiguration = ViewConfiguration.get(context)
        viewConfiguration.scaledTouchSlop / 3
    }

    fun setupHeatMap(account: AbstractAccount, joinDate: String) {
        val js = "javascript:(function(){window.EN.execCommand('heatMapSetup',{auth: '${
            account.accountInfo.authToken
            }', joinDate: '${joinDate}'})}())"
        AppUtils.logDebug("initView: joinDate = $joinDate")
        loadUrl(js)
        visibility = VISIBLE
    }

    fun initView(account: AbstractAccount) {
        WebViewConfigurator.configure(this, null, null, null)
        setBackgroundColor(ContextCompat.getColor(context, R.color.eldaren_base_bg_color))

        visibility = INVISIBLE
        addJavascriptInterface(this@HeatMapWebView, "noteEditor")

        val heatmapUrl = buildString {
            append(account.accountInfo.serviceUrl)
            append("/eldaren/#/heatmap/")
            // Dark is chosen if either the current configuration or the app-wide default night
            // mode says night, giving for example serviceUrl/eldaren/#/heatmap/dark?lang=en.
            append(
                if ((resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES ||
                    AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES
                ) {
                    "dark"

                } else {
                    "light"
                }

            )
            append("?lang=")
            append(Locale.getDefault().language)

        }

        val cookieManager = CookieManager.getInstance().apply {
            setAcceptCookie(true)
            // Third-party cookies are enabled for this view only.
            setAcceptThirdPartyCookies(this@HeatMapWebView, true)
        }

        // The token is URL-encoded into an auth cookie for the account's cookie URL before loadUrl
        // runs, so the page's requests carry it.
        cookieManager.setCookie(
            account.accountInfo.cookieUrl, "auth=${
                URLEncoder.encode(account.accountInfo.authToken)
            }" + ";domain=.service.example;path=/"
        )

        AppUtils.logDebug("initView: serviceUrl = ${account.accountInfo.serviceUrl} heatmapUrl = $heatmapUrl userId = ${account.accountInfo.accountType}")
        webViewClient = HeatMapWebViewClient(this@HeatMapWebView)
        loadUrl(heatmapUrl)
    }

    /**
     * Page scripts call this on a background thread, not the UI thread; it returns true whenever
     * parsing does not throw, even for an unknown event, and false only on an exception.
     */
    @JavascriptInterface
    @Keep
    fun handleJavascriptEvent(eventName: String, info: String?): Boolean {
        return try {
            AppUtils.logDebug("eventName:${eventName}")
            val event = EventParser.parse(eventName, info)
            // Only heat map move events are tracked, under category mine, with the event's code as
            // the level.
            if (event != null && event is HeatMapMoveEvent) {
                AppUtils.logDebug("track categroy = mine , action = ${eventName} , eventLevel = ${event.code}")
                EldarenTracker.sendEvent(
                    "mine", eventName, event.code
                )
            } else {
                AppUtils.logDebug("event is null or not register!")
            }
            true
        } catch (e: Exception) {
            AppUtils.logError("handleJavascriptEvent Exception", e)
            false
        }
    }

    // Keeps horizontal drags inside the heat map instead of letting the parent intercept them.
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.actionMasked) {
            MotionEvent.ACTION_DOWN -> startX = event.x
            MotionEvent.ACTION_MOVE -> {
                // For example, a down at x 100 and a move to x 110 with an 8 px slop gives 10 > 8,
                // so parents stop intercepting for the rest of the gesture.
                val xDiff = kotlin.math.abs((event.x - startX))
                if (xDiff > touchSlop) {
                    requestDisallowInterceptTouchEvent(true)
                }
            }
            else -> {
                // Up, cancel, any other action and a null event reset the start point.
                startX = 0f
            }
        }
        return super.onTouchEvent(event)
    }

    var pageLoadFinish: (() -> Unit)? = null
}
