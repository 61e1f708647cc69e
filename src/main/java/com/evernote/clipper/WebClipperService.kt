/*
 * Job-intent service that wakes the web clip controller for an account. enqueue places the account
 * in an intent and schedules work under the job id registered for this class in
 * SyncServiceRegistry; onHandleWork reads the account back, falling back to the current account,
 * and calls wakeUp on the controller.
 */
package com.evernote.clipper

import android.content.Intent
import androidx.core.app.JobIntentService
import com.evernote.Evernote
import com.evernote.android.service.EvernoteJobIntentService
import com.evernote.client.AbstractAccount
import com.evernote.util.ServiceLocator
import com.obnevio.clipper.WebClipController
import logging.Logger2
import app.sync.services.SyncServiceRegistry
import logging.TaggedLogger

open class WebClipperService : EvernoteJobIntentService() {

    private var clipController: WebClipController? = null

    companion object {
        @JvmField
        protected val LOG = TaggedLogger.forName("WebClipperService")

        @JvmStatic
        fun enqueue(account: AbstractAccount) {
            val accountIntent = ServiceLocator.accountManager().putAccountInIntent(Intent(),
                    account)
            // A missing registry entry throws IllegalArgumentException to the caller from outside
            // the try; failures from enqueueWork itself are only logged at level 6.
            val id = SyncServiceRegistry.serviceIds[WebClipperService::class.java]
                    ?: throw IllegalArgumentException("Add ${WebClipperService::class.java} to jobIds")
            try {
                JobIntentService.enqueueWork(Evernote.getAppContext(), WebClipperService::class.java, id, accountIntent)
            } catch (e: Exception) {
                val logger = Logger2.instance
                if (logger.isLoggable(6, null)) {
                    logger.log(6, null, e, "Couldn't enqueue job $id")
                }
            }
        }
    }

    override fun onHandleWork(intent: Intent) {
        try {
            val accountManager = ServiceLocator.accountManager()
            // An intent without an account uses the account manager's current account.
            var account = accountManager.getAccountFromIntent(intent)
            if (account == null) {
                account = accountManager.getAccount()
            }
            // The controller is fetched on first work and reused for later work in the same
            // service instance.
            if (clipController == null) {
                clipController = ServiceLocator.webClipController()
            }
            clipController!!.wakeUp(account)
        } catch (e: Exception) {
            LOG.errorWithThrowable("Error waking clipper or uploader up", e)
        }
    }
}
