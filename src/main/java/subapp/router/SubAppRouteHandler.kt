package subapp.router

import android.net.Uri

import com.obnevio.subapp.model.SubAppInfo

/**
 * SubAppRoute 路由控制器
 */
interface SubAppRouteHandler {
    /**
     * 处理跳转外部第三方付费主题
     */
    fun handlePayWallUri(uri: Uri, subAppInfo: SubAppInfo?)

    /**
     * 处理 Server 回流打开第三方 App 场景
     */
    fun launchPendingSubApp()
}
