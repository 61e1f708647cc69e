/*
 * Hosts a BindMobileFragment in the container_bind view and gives it a RemoteApi stub as its
 * presenter, so the fragment can run without a real backend. onCreate inflates the view binding
 * and wires the click listeners. It then reuses the fragment the FragmentManager restored under
 * the class-name tag, or creates a new one, and adds or shows it in one transaction.
 * SampleBindCallback returns fixed results: not connected, empty JSON objects and 0.
 */
package com.obnevio.bindmobile.sample

import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.obnevio.bindmobile.databinding.LayoutActivityBindSampleBinding
import com.obnevio.bindmobile.fragment.BindMobileFragment
import com.obnevio.bindmobile.vm.BindMobileViewModel
import com.obnevio.eldaren.R
import io.reactivex.internal.operators.single.SingleFromCallable
import logging.Logger2
import org.json.JSONObject
import rpc.RemoteApi
import io.reactivex.Single
import java.util.concurrent.Callable

class BindSampleActivity : AppCompatActivity() {

    private val tag = "BindSampleActivity"

    /**
     * Set in onCreate before any other use, so the non-null assertion at setContentView cannot
     * fail.
     */
    private var binding:LayoutActivityBindSampleBinding? = null

    /**
     * Records the fragment that is on screen, so the next switch knows which one to hide.
     */
    private var currentFragment: Fragment? = null

    private val bindMobileVM by viewModels<BindMobileViewModel>()

    /**
     * One instance per activity, assigned to both a restored and a new fragment.
     */
    private val fragmentCallback = SampleBindCallback()

    override fun finish() {
        super.finish()
        // Passing 0 for both animations removes the closing transition, and it must run after
        // super.finish().
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LayoutActivityBindSampleBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        binding?.backImage?.setOnClickListener {
            finish()
        }

        binding?.contentLayout?.setOnClickListener {
            finish()
        }

        // An empty listener still makes the frame clickable, so a tap on it is consumed here
        // instead of reaching the views behind it.
        binding?.frameLayout?.setOnClickListener {  }

        // The lookup tag is the same class name used in add below, which lets a recreated activity
        // find its restored fragment. The presenter is set again in both cases.
        val fragment = ((supportFragmentManager.findFragmentByTag(BindMobileFragment::class.java.name) as? BindMobileFragment)
            ?: BindMobileFragment()).apply {
            presenter = fragmentCallback
        }
        val logger = Logger2.instance
        // The level check runs first, so the message string is only built when level 4 is enabled.
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "Mobile_Bind: $tag switchFragment targetFragment=$fragment, curFragment=$currentFragment")
        }
        supportFragmentManager.beginTransaction().apply {
            // In onCreate currentFragment is still null, so nothing is hidden. A fragment restored
            // after recreation is already added and is shown instead of adding a second one.
            currentFragment?.let { hide(it) }
            if (!fragment.isAdded) {
                add(R.id.container_bind, fragment, fragment::class.java.name)
            } else {
                show(fragment)
            }
            currentFragment = fragment
            // Unlike commit(), this does not throw if the activity state has already been saved.
            commitAllowingStateLoss()
        }
    }

    private class SampleBindCallback : RemoteApi {

        override fun isConnected(): Boolean {
            // BindMobileViewModel only posts the received SMS code when this returns true, so with
            // this stub the code is never posted.
            return false
        }

        override fun postJson(
            path: String?,
            bodyJson: String?
        ): Single<JSONObject> {
            // On subscribe, the callable emits a new empty JSONObject, and onAssembly applies any
            // RxJava assembly hook that is registered.
            return io.reactivex.plugins.RxJavaPlugins.onAssembly(SingleFromCallable(Callable { JSONObject() }))
        }

        override fun fetchJson(path: String?): Single<JSONObject> {
            return io.reactivex.plugins.RxJavaPlugins.onAssembly(SingleFromCallable(Callable { JSONObject() }))
        }

        override fun cancelRequest(requestId: String?) {
            TODO("Not yet implemented")
        }

        override fun logEvent(level: Int, vararg args: Any?) {

        }

        override fun sendRequest(mobile: String): Int {
            // BindMobileViewModel posts this 0 unchanged to mobileCheckResultLiveData.
            return 0
        }
    }
}
