/*
 * Lets the user type a name and create a new cooperation space. A text watcher keeps spaceName as
 * the trimmed input and recolors the create button. That button lives in a menu action view and is
 * found and wired only in onPrepareMenu, which onResume triggers by invalidating the menu. A click
 * with a non-empty name disables the button, shows a blocking progress dialog and asks the shared
 * VelviTraRequest to create the space. Success closes the screen and posts a creation event on the
 * bus, while failure restores the button and reports the error code.
 */
package com.evernote.ui.cooperation

import com.obnevio.retrofit.error.RequestError
import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.util.ConvertUtils
import bus.RxBus as EventBus
import network.RequestCallback
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.widget.SimpleTextWatcher
import com.evernote.util.ActionBarUtils
import com.evernote.util.ToastUtils
import com.evernote.client.tracker.Tracker
import com.obnevio.velvitra.request.VelviTraRequest
import com.obnevio.eldaren.R
import com.obnevio.retrofit.error.ApiErrors

class CreateCooperationSpaceFragment : EvernoteFragment() {

    private lateinit var nameInput: EditText
    /**
     * Null until onPrepareMenu finds it in the menu's action view. The text watcher checks for
     * null because typing can start before the menu is prepared.
     */
    private var createButton: TextView? = null
    /**
     * Trimmed text of the name field, and null before the first edit.
     */
    private var spaceName: String? = null

    override fun getDialogId(): Int {
        return 6075
    }

    override fun getMenuResId(): Int {
        return R.menu.create_cooperation_menu
    }

    override fun getTitleText(): String {
        return getString(R.string.new_space)
    }

    override fun getFragmentName(): String {
        return "CreateCooperationSpaceFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        Tracker.trackEvent("SPACE", "Create_Space_Page", "ShowPage", null)
    }

    override fun onPrepareMenu(menu: Menu) {
        val items = ActionBarUtils.getMenuItems(menu)
        for (item in items) {
            if (item.itemId == R.id.create) {
                // Looked up and given a new click listener each time the menu is prepared. The
                // loop stops at the first item with the create id.
                createButton = item.actionView.findViewById(R.id.create_btn)
                createButton!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // A name that is empty, or made only of spaces, does nothing, because the
                        // watcher trims it down to empty.
                        if (TextUtils.isEmpty(spaceName)) {
                            return
                        }
                        // The button stays disabled and the dialog cannot be dismissed until the
                        // request calls back, so a second tap cannot send the same create twice.
                        createButton!!.isEnabled = false
                        val progressDialog = ProgressDialog(context)
                        progressDialog.setMessage(getString(R.string.please_wait))
                        progressDialog.isIndeterminate = true
                        progressDialog.setCancelable(false)
                        progressDialog.show()
                        // If no shared requester exists yet, one is created and registered under a
                        // lock on the class.
                        if (VelviTraRequest.getInstance() == null) {
                            synchronized(VelviTraRequest::class.java) {
                                VelviTraRequest.setInstance(VelviTraRequest())
                            }
                        }
                        val requester = VelviTraRequest.getInstance()!!
                        requester.requestSpaceByName(spaceName!!, object : RequestCallback {
                            override fun onSuccess() {
                                progressDialog.dismiss()
                                Log.infoWithThrowable("coop_space : CreateCooperationSpaceFragment create space success.", null)
                                Tracker.trackEvent("SPACE", "Create_Space_Page", "Create_Success", null)
                                if (evernoteActivity != null) {
                                    evernoteActivity!!.finish()
                                    // The success event is posted only when there was an activity
                                    // to finish.
                                    EventBus.getInstance().post("rxbus_create_space_success")
                                }
                            }

                            override fun onFailure(error: RequestError.ApiError?) {
                                progressDialog.dismiss()
                                createButton!!.isEnabled = true
                                // A toast with the raw code appears only when handleErrorCode
                                // returns false for it. A null error shows nothing but is still
                                // logged.
                                if (error != null && !ConvertUtils.handleErrorCode(error.code)) {
                                    ToastUtils.showText("errorCode:" + error.code, 1)
                                }
                                Log.infoWithThrowable("coop_space : CreateCooperationSpaceFragment create space failed. msg : " + error?.message + " errorCode:" + error?.code, null)
                            }
                        })
                    }
                })
                // The color follows the current name: the disabled color while it is empty, green
                // otherwise. Taps are still accepted and then filtered by the empty check.
                createButton!!.setTextColor(context!!.resources.getColor(
                        if (TextUtils.isEmpty(spaceName))
                            R.color.co_space_create_btn_unable
                        else
                            R.color.en_green))
                break
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val themedInflater = createThemedContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rootView = themedInflater.inflate(R.layout.create_cooperation_space_layout, container, false) as ViewGroup
        initToolbar(rootView.findViewById(R.id.toolbar))
        toolbar!!.setNavigationIcon(R.drawable.vd_close_create_cooperation_space)
        nameInput = rootView.findViewById(R.id.input_cooperation_space_name)
        nameInput.isFocusable = true
        nameInput.isFocusableInTouchMode = true
        nameInput.requestFocus()
        if (evernoteActivity != null) {
            evernoteActivity!!.window.setSoftInputMode(5)
        }

        nameInput.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                spaceName = s.toString()
                if (!TextUtils.isEmpty(spaceName)) {
                    // Trims characters at or below a space from both ends. For example, "  Team  "
                    // becomes "Team" and "   " becomes empty.
                    spaceName = spaceName!!.trim { it <= ' ' }
                }
                if (createButton != null) {
                    createButton!!.setTextColor(context!!.resources.getColor(
                            if (TextUtils.isEmpty(spaceName))
                                R.color.co_space_create_btn_unable
                            else
                                R.color.en_green))
                }
            }
        })
        return rootView
    }

    override fun onResume() {
        super.onResume()
        if (evernoteActivity != null) {
            // Makes onPrepareMenu run, so the create button is found and gets its click listener.
            evernoteActivity!!.invalidateOptionsMenu()
        }
    }

    companion object {
        @JvmField
        val defaultValue = 0
    }
}
