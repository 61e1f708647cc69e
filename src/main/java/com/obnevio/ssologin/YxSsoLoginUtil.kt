/*
 * Provides client-side helpers for asking the app with package YXBJ_APP_PACKAGE_NAME for a login
 * code. They check that the app is installed and declares a support_sso_login bool resource,
 * register YxSsoLoginReceiver for the result action, and launch the SSO_LOGIN activity with the
 * caller's name, description, consumer key, own Intent and icon. callBack and receiver are shared
 * object state, so registerReceiver needs to run before getYxCode and unregisterReceiver after the
 * result.
 */
package com.obnevio.ssologin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

object YxSsoLoginUtil{
    var callBack:YxSsoCallback ?= null
    private var receiver :YxSsoLoginReceiver?= null
    /**
     * 启动浏览器下载
     */
    private fun launchWebToDownloadApp(context: Context, packageName: String) {
        // Blank or null package names are ignored, and any failure to start the chooser is
        // swallowed.
        if (TextUtils.isEmpty(packageName)) {
            return
        }
        try {
            val url = "https://a.app.qq.com/o/simple.jsp?pkgname=$packageName"
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(url)
            context.startActivity(Intent.createChooser(intent, "请选择浏览器"))
        } catch (e: Exception) {
        }

    }

    fun showUpgradeDialog(context: Context, @StringRes button: Int, @StringRes title: Int, @StringRes message: Int) {
        val builder = AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(button) { dialog, _ -> dialog.dismiss() }
        builder.create().show()
    }

    /**
     * 启动授权登录页面
     * @param context 调用方的activity
     * @param consumerKey 调用方的consumerKey
     * @param appName 需要显示的应用名字
     * @param appDesc 需要显示的应用描述
     * @param authIcon 需要显示的应用图标
     *
     */
    fun getYxCode(context: Activity, consumerKey:String, appName:String, appDesc:String, authIcon:Int): Boolean{
        // Returns true once the activity starts and false on any throw, such as when no activity
        // handles the action.
        return try {
            val intent = Intent("com.obnevio.action.SSO_LOGIN", Uri.parse("obnevio://ssologin"))
            intent.putExtra(KEY_APP_NAME, appName)
            intent.putExtra(KEY_APP_DESCRIPTION, appDesc)
            intent.putExtra(KEY_CONSUMER, consumerKey)
            intent.putExtra("appIntent", context.intent)
            // decodeResource returns null for a resource it can't decode, in which case no icon
            // extra is sent; otherwise the bitmap is wrapped in AppIconBinder and put as a binder
            // extra.
            BitmapFactory.decodeResource(context.resources, authIcon)?.let {
                val bundle = Bundle()
                bundle.putBinder(KEY_APP_ICON, AppIconBinder(intent, it))
                intent.putExtras(bundle)
            }

            context.startActivity(intent)
            true
        }catch (t:Throwable){
            false
        }
    }

    fun isYxbjAppInstalled(context: Context): Boolean {
        try {
            // 印象版包名
            context.packageManager.getPackageInfo(YXBJ_APP_PACKAGE_NAME, 0) ?: return false
            return true
        } catch (e: Exception) {
            //未安装印象版才会抛出异常
            e.printStackTrace()
            return false
        }

    }

    /**
     * 判断当前手机安装的印象 版本 是否支持一键登录功能
     * 1. 如果未安装印象  直接false
     * 2. 如果版本过低 false
     * @param context
     */
    fun isYxbjAppSupport(context: Context): Boolean {
        try {
            if (!isYxbjAppInstalled(context)) {
                //未安装印象
                return false
            }
            val yxContext = context.createPackageContext(YXBJ_APP_PACKAGE_NAME,
                    Context.CONTEXT_IGNORE_SECURITY)

            // Only the existence of the resource id is checked, not its boolean value, and an
            // identifier of 0 means the resource is absent.
            val identifier = yxContext.resources.getIdentifier("support_sso_login",
                    "bool", yxContext.packageName)
            if (identifier > 0) {
                return true
            }
            return false
        }catch (e: Exception){
            e.printStackTrace()
            return false
        }
    }

    /**
     * 动态注册
     */
    fun registerReceiver(context: Context) {
        try {
            val filter = IntentFilter()
            filter.addAction("com.obnevio.broadcast_action.sso_login_result")
            receiver = YxSsoLoginReceiver()
            context.registerReceiver(receiver , filter)
        }catch (t:Throwable){
            // A registration failure is reported to callBack as an empty result with code 2, the
            // same code the login screen uses for a failed certification.
            callBack?.callback("", 2)
        }
    }

    fun unregisterReceiver(context: Context) {
        try {
            // Clearing the field after unregistering makes a later call a no-op, and exceptions
            // such as an already unregistered receiver are ignored.
            receiver?.let {
                context.unregisterReceiver(receiver)
            }
            receiver = null
        }catch (t:Throwable){

        }

    }




    private const val KEY_APP_NAME = "appName"
    private const val KEY_APP_DESCRIPTION = "appDesc"
    private const val KEY_APP_ICON = "appIcon"

    private const val KEY_CONSUMER = "consumerKey"
    private const val YXBJ_APP_PACKAGE_NAME = "com.obnevio"
}
