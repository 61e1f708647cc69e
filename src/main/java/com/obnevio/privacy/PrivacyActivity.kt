/*
 * Shows either the terms text or the privacy text on a full screen, chosen by an int extra. The
 * value 0 means terms and any other value means privacy, for both the toolbar title and the loaded
 * file. startPrivacyActivity puts that extra and onCreate reads it back, defaulting to 0.
 * PolicyTextLoader reads the file on an IO thread, and PolicyTextConsumer sets the result into
 * mTvContent on the main thread.
 */
package com.obnevio.privacy

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.evernote.ui.BetterFragmentActivity
import com.obnevio.eldaren.R
import io.reactivex.internal.operators.single.SingleFromCallable

class PrivacyActivity : BetterFragmentActivity() {
    internal lateinit var mTvContent : TextView // 内容控件
        private set

    companion object {
        @JvmStatic
        fun startPrivacyActivity(context: Context, type: Int) {
            val intent = Intent()
            intent.setClass(context, PrivacyActivity::class.java)
            intent.putExtra("privacy_service_type", type)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)
        // Assigned before the load below starts, since PolicyTextConsumer writes to this view.
        mTvContent = findViewById(R.id.privacy_content)

        // type : 0 服务条款， 1 隐私条款
        val type: Int = intent.getIntExtra("privacy_service_type", 0)

        mToolbar = findViewById<Toolbar>(R.id.toolbar)
        mToolbar!!.setNavigationIcon(R.drawable.ic_banner_close)
        mToolbar!!.setNavigationOnClickListener(NavigationClickListener(this))
        mToolbar!!.setTitle(if (type == 0) "服务条款" else "隐私条款")
        setSupportActionBar(mToolbar)

        val loaderCallable = PolicyTextLoader(this, type)
        // A failed read is replaced by an empty Spanned, so the consumer still runs and sets empty
        // text.
        io.reactivex.plugins.RxJavaPlugins.onAssembly(
            SingleFromCallable<Spanned>(loaderCallable)
        )
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).onErrorReturnItem(Html.fromHtml(""))
            .subscribe(
                PolicyTextConsumer<Spanned>(this),
                io.reactivex.internal.functions.Functions.ON_ERROR_MISSING
            )
    }

    override fun isPinLockable(): Boolean {
        return true
    }
}
