package app.template

import com.evernote.client.AbstractAccount
import com.evernote.ui.helper.ServiceHostProvider
import resolver.ServerTypeResolver
import server.ServerType.*

class TemplateUrlProvider(private val account: AbstractAccount) {

    // The server type is resolved from the account on every call, so a change in account info
    // gives a new base URL. Types not listed fall back to the same URL as Bootstrap. A custom
    // service takes the templates at its /third/template, as the POC services do.
    fun getTemplateBaseUrl() = ServiceHostProvider.getCustomServiceUrl()?.let { "$it/third/template" }
        ?: when (ServerTypeResolver.resolve(account.info())) {
        TPA -> "https://templates.svc.www.docshub.example"
        Bootstrap -> "https://cn-template.svc.app.docshub-cn.example"
        InnoBlock -> "https://templates.svc.stage.docshub.example"

        POC -> "https://stage.docshub-cn.example/third/template"
        POC_1 -> "https://stage-1.docshub-cn.example/third/template"
        POC_2 -> "https://stage-2.docshub-cn.example/third/template"
        POC_3 -> "https://stage-3.docshub-cn.example/third/template"
        POC_4 -> "https://stage-4.docshub-cn.example/third/template"
        POC_5 -> "https://stage-5.docshub-cn.example/third/template"
        POC_6 -> "https://stage-6.docshub-cn.example/third/template"
        POC_7 -> "https://stage-7.docshub-cn.example/third/template"
        POC_8 -> "https://stage-8.docshub-cn.example/third/template"
        POC_9 -> "https://stage-9.docshub-cn.example/third/template"
        POC_10 -> "https://stage-10.docshub-cn.example/third/template"
        POC_11 -> "https://stage-11.docshub-cn.example/third/template"

        else -> "https://cn-template.svc.app.docshub-cn.example"
    }

    // Keep this in step with getTemplateBaseUrl. InnoBlock and every POC type return true. Any
    // type added later falls into else and returns false.
    fun isStaging() = when (ServerTypeResolver.resolve(account.info())) {
        TPA, Bootstrap -> false
        InnoBlock, POC, POC_1, POC_2, POC_3, POC_4, POC_5, POC_6, POC_7, POC_8, POC_9, POC_10, POC_11 -> true
        else -> false
    }

}
