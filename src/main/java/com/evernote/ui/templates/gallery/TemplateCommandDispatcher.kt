package com.evernote.ui.templates.gallery

import accounts.AccountType
import cetemplate.TemplateType
import com.evernote.android.ce.binding.ConfirmAlertResult
import com.evernote.android.ce.event.CeJavascriptEventParser
import com.evernote.android.ce.event.FormDialogResponse
import com.evernote.android.ce.javascript.bridge.CeJsBridgeAdapter
import d3.ApplyTemplatesFinishedArgument
import d3.CeEventCommand
import d3.TemplateCommand
import d3.UnlockTemplateCommand
import io.reactivex.Completable

/**
 * Sends the answers of the screen's dialogs, purchases and account changes to the template page.
 */
class TemplateCommandDispatcher(
        private val bridge: CeJsBridgeAdapter,
        private val parser: CeJavascriptEventParser
) {

    // The page answered to is the gallery of templateType, so the type goes along with the answer.
    fun handleFormDialogResponse(response: FormDialogResponse, templateType: TemplateType): Completable =
            bridge.sendMessage(CeEventCommand.FormDialog,
                    parser.toMessage(mapOf("response" to response, "templateType" to templateType)))

    fun handlePurchaseResult(result: UnlockTemplateCommand): Completable =
            bridge.sendCommand(TemplateCommand.UnlockTemplate, parser.toMessage(result))

    fun handleAccountType(accountType: AccountType): Completable =
            bridge.sendCommand(TemplateCommand.UpdateAccountType, parser.toMessage(accountType))

    // A paid resource pack makes the user a material VIP.
    fun handlePaymentState(paid: Boolean): Completable =
            bridge.sendCommand(TemplateCommand.UpdateMaterialVipStatus, parser.toMessage(paid))

    /** Tells the page whether applying a template worked. */
    fun handleApplyFinished(result: ApplyTemplatesFinishedArgument): Completable =
            bridge.sendCommand(TemplateCommand.ApplyTemplatesFinished, result)

    fun handleConfirmAlert(dialogId: String, result: ConfirmAlertResult, templateType: TemplateType): Completable =
            bridge.sendMessage(CeEventCommand.ConfirmAlert, parser.toMessage(
                    mapOf("dialogId" to dialogId, "result" to result, "templateType" to templateType)))
}
