package update

import android.content.Context
import android.net.Uri
import android.os.Build
import app.update.AutoUpdateInfo
import com.evernote.client.ServerUrlProvider
import com.evernote.util.HttpUtil
import io.reactivex.Single
import okhttp3.FormBody

/** Asks the app's server whether a newer build than the installed one is offered. */
object AutoUpdateChecker {

    /**
     * Posts the installed version code to the service URL (the signed-in account's, else the service host's);
     * the reply names whether an update was found and where to download it.
     */
    @JvmStatic
    fun check(context: Context): Single<AutoUpdateInfo> = Single.fromCallable {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode else packageInfo.versionCode.toLong()
        val body = FormBody.Builder()
            .add("versionCode", versionCode.toString())
            .add("packageName", context.packageName)
            .build()
        val url = ServerUrlProvider.getInstance().serviceUrl + "/third/app/checkUpdate"
        val json = HttpUtil.executeForJson(HttpUtil.newRequest(url).post(body).build())
        val downloadUri = json.optString("downloadUri")
        AutoUpdateInfo(json.optBoolean("updateFound"), if (downloadUri.isEmpty()) null else Uri.parse(downloadUri))
    }
}
