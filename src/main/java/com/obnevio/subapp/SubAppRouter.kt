/*
 * Routes externally opened URIs to registered sub-app handlers. registerRoute stores a SubAppInfo
 * and a handler instance under the key "scheme_source", and routeToSubApp starts the main launcher
 * activity, matches the URI to a key and dispatches it after 500 ms. dispatchRoute asks a shared
 * interceptor first. An intercepted URI is kept in pendingUri until resumePendingRoute replays it.
 * Otherwise the handler runs, and a sub-app that allows going back is remembered so exitSubApp can
 * relaunch it. All delayed work runs on the main thread.
 */
package com.obnevio.subapp

import android.app.Activity
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import app.splash.SplashPresenter
import com.evernote.Evernote
import com.evernote.ui.landing.LandingActivityV7
import com.evernote.util.ServiceLocator
import com.evernote.util.StringUtils
import com.evernote.util.UrlUtils
import com.obnevio.subapp.model.SubAppInfo
import logging.Logger2
import subapp.router.SubAppRouteHandler
import subapp.routing.SubAppInterceptor
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * 分发子app唤起逻辑
 *
 * 为每个注册的子app创建对应路由handler，以及子app描述信息
 * 每个handler处理对应子业务的uri的唤起
 * 统一拦截器处理是否拦截当前的uri，被拦截的uri保存到pendingUri
 */
object SubAppRouter {

  /**
   * Receives the visible activity once whenActivityReady finds one.
   */
  interface ActivityCallback {
    fun onActivity(activity: Activity)
  }

  /**
   * 被拦截器拦截、等待稍后分发的子业务Uri
   */
  var pendingUri: Uri? = null
    /**
     * Written only inside this object: set on interception and reset by the clear methods or
     * resumePendingRoute.
     */
    private set

  /**
   * 子业务描述信息
   */
  private val subAppInfoMap = HashMap<String, SubAppInfo>()

  /**
   * 子业务路由handler
   */
  private val routerMap = HashMap<String, SubAppRouteHandler>()

  /**
   * subapp的router暂存退出某个sub app后需要返回的app scheme
   */
  private var backSubAppScheme = ""

  /**
   * The interceptor is created on the first dispatch and then reused.
   */
  private val interceptorHolder = lazy { SubAppInterceptor() }

  /**
   * 延迟500毫秒查找当前可见的Activity并回调，找不到时重试
   */
  private fun scheduleCallback(retryCount: Int, callback: ActivityCallback) {
    // There are at most six attempts, for retryCount 0 to 5, spaced 500 ms apart, so the search
    // gives up after about 3 s and the callback is never called. LandingActivityV7 counts as not
    // ready.
    Observable.timer(500, TimeUnit.MILLISECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
      .subscribe(Consumer<Long> {
        val activity: Activity? = ServiceLocator.visibility().currentActivity
        if (activity != null && activity !is LandingActivityV7) {
          callback.onActivity(activity)
        } else if (retryCount < 5) {
          // 如果5次都没有拿到就不再尝试了，以防止潜在的Timer被长期逗留的情况
          scheduleCallback(retryCount + 1, callback)
        }
      }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
  }

  fun whenActivityReady(callback: ActivityCallback) {
    scheduleCallback(0, callback)
  }

  private fun findRegisteredScheme(uri: Uri): String {
    // 相同的scheme需要和source都一样才能匹配上
    val scheme = uri.scheme + "://" + uri.host + uri.path + "_" + uri.getQueryParameter("source")
    for (key in subAppInfoMap.keys) {
      if (key == scheme)
        return key
    }
    return ""
  }

  private fun hasPendingUri(): Boolean {
    return pendingUri != null
  }

  fun resumePendingRoute() {
    // After 500 ms, the pending URI is cleared before it is dispatched, so if the interceptor
    // stops it again, dispatchRoute stores it anew.
    Observable.timer(500, TimeUnit.MILLISECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
      .subscribe(Consumer<Long> {
        if (hasPendingUri()) {
          val uri = pendingUri!!
          clearPendingUriAfter(0)
          dispatchRoute(uri)
        }
      }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
  }

  /**
   * 注册子业务路由处理类
   * @param scheme 子业务处理scheme
   * @param source 子业务的来源
   * @param routerClass 子业务的路由处理类
   */
  fun registerRoute(scheme: String, source: String, routerClass: Class<out SubAppRouteHandler>) {
    // Registering the same scheme and source again replaces both map entries.
    val uri = "${scheme}_$source"
    if (Logger2.isLoggable(3, null)) {
      Logger2.log(3, null, null, "app_router" + "register uri:$uri")
    }
    // Any source other than the two known ones falls back to YX_BJ.
    subAppInfoMap[uri] = when (source) {
      SubAppInfo.EVER_TASK.source -> {
        SubAppInfo.EVER_TASK
      }

      SubAppInfo.VOICE_NOTE.source -> {
        SubAppInfo.VOICE_NOTE
      }

      else -> {
        SubAppInfo.YX_BJ
      }
    }
    // newInstance needs an accessible no-argument constructor, otherwise registration throws.
    routerMap[uri] = routerClass.newInstance()
  }

  /**
   * 分发处理对应子业务uri
   * @param uri 子业务外部打开Uri
   */
  private fun dispatchRoute(uri: Uri) {
    // An unmatched URI gives "", so router and subApp are null, but the interceptor is still
    // consulted, with a null subApp.
    val uriPattern = findRegisteredScheme(uri)
    val router = routerMap[uriPattern]
    val subApp = subAppInfoMap[uriPattern]

    if (Logger2.isLoggable(3, null)) {
      Logger2.log(3, null, null, "app_router" + "router:$router router class:${router?.javaClass}")
    }
    // The account check is skipped only when checkAccountAction is exactly "skip".
    val needCheckAccount =
      !TextUtils.equals(UrlUtils.parseQueryParamsSafely(uri.toString())["checkAccountAction"], "skip")
    // When the URI is intercepted, the handler does not run and backSubAppScheme keeps its
    // previous value.
    if (interceptorHolder.value.handlePayWallUri(uri, subApp, needCheckAccount)) {
      pendingUri = uri
      if (Logger2.isLoggable(4, null)) {
        Logger2.log(4, null, null, "app_router" + "router be intercept and return!")
      }
    } else {
      router?.handlePayWallUri(uri, subApp)
      if (subApp != null && subApp.canBackSubApp) {
        //这里保存退出时需要返回的子业务scheme
        backSubAppScheme = uriPattern
      }
    }
  }

  /**
   * 等待延迟delay毫秒清理掉当前待分发的子业务Uri
   */
  fun clearPendingUriAfter(delay: Long) {
    // A delay of zero or below clears at once and synchronously.
    if (delay > 0) {
      Observable.timer(delay, TimeUnit.MILLISECONDS, io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(Consumer<Long> { clearPendingUri(null) }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    } else {
      pendingUri = null
    }
  }

  /**
   * 退出当前子业务
   */
  fun exitSubApp() {
    // Nothing to go back to: either no dispatch has remembered a sub-app or a previous exit
    // already reset it.
    if (StringUtils.isEmptyText(backSubAppScheme)) {
      if (Logger2.isLoggable(5, null)) {
        Logger2.log(5, null, null, "app_router" + "working sub app uri is empty!")
      }
      return
    }
    val subAppInfo = subAppInfoMap[backSubAppScheme]
    // The canBackSubApp flag is checked again against the stored info before the handler
    // relaunches its sub-app.
    if (subAppInfo != null && subAppInfo.canBackSubApp) {
      val subAppRouteHandler = routerMap[backSubAppScheme]
      subAppRouteHandler?.launchPendingSubApp()
    }
    // Reset so that a second exit does nothing.
    backSubAppScheme = ""
  }

  /**
   * 拿到uri唤起app并打开对应子业务
   * @param uri 从外部api唤起的完整uri，包含对应的source和子业务特有路由
   * @return 是否在app中已注册路由
   */
  fun routeToSubApp(uri: Uri): Boolean {
    if (Logger2.isLoggable(3, null)) {
      Logger2.log(3, null, null, "app_router" + "route sub app scheme:$uri")
    }
    // The splash flag is set and the main activity is started before matching, so this happens
    // even when the method returns false.
    SplashPresenter.enabled = true
    val context = Evernote.getAppContext()
    context.startActivity(context.packageManager.getLaunchIntentForPackage(context.packageName)) //主动启动一次主界面
    val pattern = findRegisteredScheme(uri)
    if (Logger2.isLoggable(3, null)) {
      Logger2.log(3, null, null, "app_router" + "pattern uri:$pattern")
    }
    if (StringUtils.isEmptyText(pattern)) {
      if (Logger2.isLoggable(5, null)) {
        Logger2.log(5, null, null, "app_router" + "pattern uri is empty!")
      }
      return false
    }
    val source = uri.getQueryParameter("source")
    // A match with an empty source returns true without dispatching. Such a key matches only if a
    // route was registered with an empty source.
    if (StringUtils.isEmptyText(source)) {
      if (Logger2.isLoggable(5, null)) {
        Logger2.log(5, null, null, "app_router" + "Sub app source is empty!")
      }
      return true
    }
    // After 500 ms, dispatch runs and then onDeepLinked is notified, even when the interceptor has
    // stored the URI as pending.
    Handler(Looper.getMainLooper()).postDelayed({
      if (!TextUtils.isEmpty(source)) {
        dispatchRoute(uri)
      }

      val accountManager = ServiceLocator.accountManager()
      Evernote.onDeepLinked(accountManager.account)
    }, 500)
    return true
  }

  fun clearPendingUri(uri: Uri?) {
    pendingUri = null
  }
}
