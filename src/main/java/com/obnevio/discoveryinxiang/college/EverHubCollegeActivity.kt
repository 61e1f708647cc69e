/*
 * Shows a web course page in a WebView. The address and a source tag come from the launching
 * intent, and a fixed default address is used when no address is given. On create it records an
 * "active" course event with the source and the user id, then loads the page. On API levels up to
 * Q it also asks for phone-state permission if that permission is missing. The companion builds
 * and fires launch intents using the same extra keys that onCreate reads.
 */
package com.obnevio.discoveryinxiang.college

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.webkit.WebView
import android.widget.ImageView
import androidx.annotation.RequiresApi
import analytics.CourseTracker
import com.evernote.util.ActionBarUtils
import com.obnevio.eldaren.R
import login.LoginResult

class EverHubCollegeActivity: BaseCourseActivity() {
    /**
     * Null until onCreate reads the extra, then forced non-null before the page loads.
     */
    private var url : String? = null
    private var fromSource: String = ""

    /**
     * Left empty, so a login result causes no reaction on this screen.
     */
    override fun onLoginSuccess(it: LoginResult) {
    }

    override fun onActionBarHomeIconClicked() {
        onBackPressed()
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActionBarUtils.applyWindowColors(this, resources.getColor(R.color.yxcommon_day_ffffff))
        setContentView(R.layout.everhub_college_activity)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(EverHubBackListener(this))
        if(intent != null){
            url = intent.getStringExtra("key_url")
            // A missing key_from becomes an empty string, so the tracked map never holds null.
            fromSource = intent.getStringExtra("key_from") ?: ""

            val map = HashMap<String, String>()
            map["source"] = fromSource
            map["userid"] = account.info().userId.toString()
            CourseTracker.trackBusinessCourse("active", map)
        }
        // This covers both a missing extra and a null intent, so loadUrl below always gets an
        // address.
        if(url.isNullOrEmpty()){
            url = "https://your-app-id.h5.xiaoeknow.com"
        }
        findViewById<WebView>(R.id.college_web_view).loadUrl(url!!)
        if(Build.VERSION.SDK_INT <=  Build.VERSION_CODES.Q ) {
            if(checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) !=  PackageManager.PERMISSION_GRANTED){
                requestPermissions(arrayOf(Manifest.permission.READ_PHONE_STATE), 101)
            }
        }

    }

    companion object IntentLauncher {

        fun startWithUrl(context: Context, url: String, fromSource: String) {
            val intent = createIntent(context, url, fromSource)
            context.startActivity(intent)
        }


        /**
         * Sets no key_url, so the activity falls back to its default address.
         */
        fun startFromSource(context: Context, fromSource: String?) {
            val intent = Intent(context, EverHubCollegeActivity::class.java)
            intent.putExtra("key_from", fromSource)
            context.startActivity(intent)
        }

        fun createIntent(context: Context, url: String, fromSource: String): Intent {
            val intent = Intent(context, EverHubCollegeActivity::class.java)
            intent.putExtra("key_url", url)
            intent.putExtra("key_from", fromSource)
            return intent
        }
    }
}
