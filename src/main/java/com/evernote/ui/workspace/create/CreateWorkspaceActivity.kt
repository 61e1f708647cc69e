/*
 * On a button tap, reads the typed name and the account named in the launching intent. It then
 * runs the create call and the local save together on an I/O thread and delivers the outcome on
 * the main thread. The button stays disabled while a request is running. The subscription is kept
 * so that onDestroy can cancel it.
 */
package com.evernote.ui.workspace.create

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.evernote.client.EvernoteService
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.R
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import workspaces.Workspace

/**
 * Creates a space from the typed name through the account's user store, stores the created space
 * in the workspaces table and returns its guid and name (EXTRA_CREATED_WORKSPACE_GUID/_NAME) with
 * RESULT_OK. A failure shows the error and keeps the screen open.
 */
open class CreateWorkspaceActivity : EvernoteFragmentActivity() {

    /**
     * Holds the latest request; a new tap would replace it, but the button stays disabled while
     * one runs.
     */
    private var disposable: Disposable? = null

    override fun getLayoutId(): Int = R.layout.create_workspace_activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val nameField = findViewById<EditText>(R.id.workspace_name)
        val createButton = findViewById<Button>(R.id.create_workspace)
        createButton.setOnClickListener {
            val name = nameField.text.toString()
            val account = ServiceLocator.accountManager().getAccountFromIntent(intent)
            // Disabled before the request starts so a second tap cannot send a duplicate create.
            // Only the error path turns it back on.
            createButton.isEnabled = false
            disposable = Single.fromCallable {
                val session = EvernoteService.getSession(account)
                val workspace = Workspace()
                workspace.name = name
                val created = session.userStoreClient.createWorkspace(session.authenticationToken, workspace)
                // The save runs in the same callable, so a save failure goes to the error handler
                // even though the space already exists on the service.
                account.workspaceDao().saveFromService(created)
                created
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ created ->
                    setResult(Activity.RESULT_OK, Intent()
                        .putExtra("EXTRA_CREATED_WORKSPACE_GUID", created.guid)
                        .putExtra("EXTRA_CREATED_WORKSPACE_NAME", created.name))
                    // Finishes without re-enabling the button, since the screen is closing.
                    finish()
                }, { error ->
                    createButton.isEnabled = true
                    // Uses the exception's toString when its message is null.
                    Toast.makeText(this, error.message ?: error.toString(), Toast.LENGTH_LONG).show()
                })
        }
    }

    override fun onDestroy() {
        // Disposing drops a pending outcome, so neither callback runs on this activity after it is
        // destroyed.
        disposable?.dispose()
        super.onDestroy()
    }
}
