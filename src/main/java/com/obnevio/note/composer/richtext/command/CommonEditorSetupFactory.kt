/*
 * Builds the CommonEditorSetup object that configures the common editor from account data, note
 * metadata, preferences and remote config. createSetup is the full path. It derives note settings,
 * an account type that may be forced to business, user settings, template settings, the target
 * editor app and a service level. It then passes these to createRealTimeSettings and
 * RealTimeConfig. createDebugSetup reuses the account-type and user-settings steps, but fixes the
 * app to CE and the service level to PRO, and leaves template, note and real-time config null.
 * Both read the shared command arrays, which are turned into command lists on every call.
 */
package com.obnevio.note.composer.richtext.command

import accounts.AccountType
import android.text.TextUtils
import com.evernote.Evernote
import com.evernote.Pref
import com.evernote.PreferenceHelper
import com.evernote.android.ce.binding.CeApp
import com.evernote.android.ce.javascript.initializers.CommonEditorEnvironment
import com.evernote.android.ce.javascript.initializers.CommonEditorImageConfig
import com.evernote.android.ce.javascript.initializers.CommonEditorNoteSettings
import com.evernote.android.ce.javascript.initializers.CommonEditorRealTimeEditSettings
import com.evernote.android.ce.javascript.initializers.CommonEditorSetup
import com.evernote.android.ce.javascript.initializers.CommonEditorTemplateSettings
import com.evernote.android.ce.javascript.initializers.CommonEditorUserSettings
import com.evernote.android.ce.javascript.initializers.RealTimeConfig
import com.evernote.android.ce.javascript.initializers.SnapVersion
import com.evernote.android.ce.javascript.initializers.SupernotePaywallInfo
import com.evernote.client.AbstractAccount
import com.evernote.client.EvernoteService
import com.evernote.note.composer.draft.NoteMetaInfo
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand
import com.evernote.ui.helper.ScreenUtils
import com.evernote.util.ServiceLocator
import com.google.android.exoplayer2.util.UiUtils
import com.google.gson.JsonObject
import com.obnevio.supernote.paywall.apiservice.PaywallConfigStore
import com.obnevio.utils.currentTheme
import com.obnevio.utils.isDarkTheme
import app.config.ConfigManager
import notes.NoteTypeUtils
import tiers.BusinessRole
import tiers.ServiceLevel

/**
 * Stateless singleton: the three arrays are only read, so the factory holds no per-editor state
 * between calls.
 */
object CommonEditorSetupFactory {
    // 需要跟踪并通知状态变化的命令
    private val trackStateCommands = arrayOf(
            CeCommand.BOLD,
            CeCommand.ITALIC,
            CeCommand.UNDERLINE,
            CeCommand.HIGHLIGHT,
            CeCommand.SUPERSCRIPT,
            CeCommand.SUBSCRIPT,
            CeCommand.STRIKETHROUGH,
            CeCommand.CODE,
            CeCommand.INSERT_ORDERED_LIST,  // 有序列表
            CeCommand.INSERT_UNORDERED_LIST,// 无序列表
            CeCommand.INSERT_TODO,          // todo list
            CeCommand.SUPERSCRIPT,          // 上标
            CeCommand.SUBSCRIPT,            // 下标
            CeCommand.JUSTIFY_LEFT,         // 左对齐
            CeCommand.JUSTIFY_RIGHT,        // 右对齐
            CeCommand.JUSTIFY_CENTER,       // 居中
            CeCommand.JUSTIFY_CENTER,
            CeCommand.CODE_BLOCK,           // 代码块
            CeCommand.MATH_BLOCK,           // 数学公式
            CeCommand.BLOCK_QUOTE,          // 横线引用
            CeCommand.CALL_OUT,             // 竖线引用
            CeCommand.MERGE_CELLS           // 合并表格
    )

    // 需要跟踪并通知最新数值的命令，如字体、字号、颜色等
    private val trackValueCommands = arrayOf(
            CeCommand.ANNOTATE,
            CeCommand.FONT_NAME,
            CeCommand.FONT_SIZE,
            CeCommand.FORE_COLOR,
            CeCommand.INSERT_UNORDERED_LIST,
            CeCommand.HIGHLIGHT,
            CeCommand.LINE_HEIGHT
    )

    // 需要跟踪并通知最新是否可以使用的命令
    private val trackEnabledCommands = arrayOf(
            CeCommand.ANNOTATE,
            CeCommand.HEADING,
            CeCommand.UNDO,                     // 撤销
            CeCommand.REDO,                     // 重做
            CeCommand.INSERT_TODO,              // TODO
            CeCommand.INSERT_UNORDERED_LIST,    // 无序列表
            CeCommand.INSERT_ORDERED_LIST,      // 有序列表
            CeCommand.INDENT,                   // 增加缩进
            CeCommand.OUTDENT,                  // 减少缩进
            CeCommand.INSERT_HORIZONTAL_RULE,   // 插入水平线
            CeCommand.CODE_BLOCK,               // 插入代码块
            CeCommand.MATH_BLOCK,               // 插入公式
            CeCommand.BLOCK_QUOTE,
            CeCommand.CALL_OUT,

            CeCommand.CREATE_LINK,              // 添加链接
            CeCommand.MERGE_CELLS               // 合并表格
    )

    /**
     * Assembles the real-time edit block. isShared becomes true when either isShared or isRealTime
     * is true. The three tracking arrays are converted to command lists here, so editing an array
     * changes what every new setup asks the editor to report.
     */
    private fun createRealTimeSettings(
            guid: String?,
            payload: JsonObject?,
            isTemplateManager: Boolean,
            isShared: Boolean,
            serviceLevel: Int,
            isRealTime: Boolean,
            mode: String?
    ): CommonEditorRealTimeEditSettings {
        // Paywall info is skipped for the template manager. Otherwise it is null when the store
        // has no saved info, and serviceLevel is passed through alongside the stored paywall data
        // and trial status.
        val paywallInfo = if(!isTemplateManager) {
            PaywallConfigStore.getInstance().loadInfo()?.let {
                SupernotePaywallInfo(it.paywallData, serviceLevel, it.freeTrialStatus)
            }
        } else {
            null
        }

        val imageConfig =  CommonEditorImageConfig()
        // Read from preferences each time a setup is built, so a changed preference applies only
        // to the next editor setup.
        val useMutationObserver: Boolean = Pref.USE_COMMON_EDITOR_MUTATION_OBSERVER.value()
        return CommonEditorRealTimeEditSettings(
            guid = guid,
            payload = payload,
            isShared = isShared || isRealTime,
            imageConfig = imageConfig,
            isTemplateManager = isTemplateManager,
            trackState = CeCommand.Convert2CommandList(trackStateCommands),
            trackValue = CeCommand.Convert2CommandList(trackValueCommands),
            trackEnabled = CeCommand.Convert2CommandList(trackEnabledCommands),
            useMutationObserver = useMutationObserver,
            locale = runCatching {
                // runCatching turns any exception from reading the configuration into null; that
                // and a null language both fall back to "zh_CN".
                UiUtils.primaryLocale(Evernote.getEvernoteApplicationContext().resources.configuration).language
            }.getOrNull() ?: "zh_CN",
            paywallSettings = paywallInfo,
            mode = mode
        )
    }

    /**
     * The business fields are filled only when the account is a business user and isInvalid is
     * true. In every other case the user id is null, the admin flag is false and the business URL
     * is empty.
     */
    private fun createUserSettings(
            account: AbstractAccount,
            accountType: String,
            shardId: String
    ): CommonEditorUserSettings {
        val isBusinessAdmin: Boolean
        val businessUrl: String
        val businessUserId: Int?
        if(account.info().isBusinessUser  && account.isInvalid) {
            isBusinessAdmin = account.info().businessRole == BusinessRole.ADMIN.value
            // businessUrl carries the business session's authentication token, or an empty string
            // when there is no business session or token.
            businessUrl = EvernoteService.getSession(account).businessSession?.authenticationToken.orEmpty()
            // businessId is narrowed with toInt, so the editor receives an Int.
            businessUserId = account.info().businessId.toInt()
        } else {
            businessUserId = null
            isBusinessAdmin = false
            businessUrl = ""
        }
        // OCR follows premium status and the OCR quota follows business membership. Auto numbering
        // and tagging need an effective service level above BASIC, so an account at exactly BASIC
        // gets false for both.
        return CommonEditorUserSettings(
                userName = account.info().displayUsername,
                premiumType = account.info().accountType,
                locale = account.info().locale,
                businessUrl = businessUrl,
                accountType = accountType,
                shardId = shardId,
                evernoteHost = account.info().serviceHost,
                businessUserId = businessUserId,
                isBusinessAdmin = isBusinessAdmin,
                isOcrEnabled = account.info().isPremium,
                isOcrQuotaEnabled = account.info().isBusinessUser,
                verifiedUserName = PreferenceHelper.getDefaultPreferences().getString("pref_key_profile_verify_nickname", ""),
                isAutoNummberingEnabled = account.info().effectiveServiceLevel > ServiceLevel.BASIC,
                isAutoTaggingEnabled = account.info().effectiveServiceLevel > ServiceLevel.BASIC
        )
    }

    /**
     * 模板路径
     * 普通应用: uno
     * 便签应用: peso
     */
    private fun getTemplatePaths(app: CeApp): List<String> = when(app) {
        // The peso app gets two path segments; every other app gets three, starting with "ce".
        CeApp.PESO -> arrayListOf("templatemanager", "peso")
        else -> arrayListOf("ce", "templatemanager", "uno")
    }

    /**
     * 应用名称参数
     * 普通应用传递 uno
     * 其他应用传递其 id
     */
    private fun getAppName(app: CeApp) = when(app) {
        // Only CE is renamed to "uno"; PESO, TEMPLATE_MANAGER and any other app send their own id.
        CeApp.CE -> "uno"
        else -> app.id
    }

    /**
     * Builds the full editor setup. Order matters here: ceApp must be settled before the app name,
     * app id and template paths are derived from it.
     */
    fun createSetup(
        forcePeso: Boolean,
        isLocal: Boolean,
        isRealTime: Boolean,
        isEnabled: Boolean,
        account: AbstractAccount,
        noteGuid: String,
        notebookGuid: String?,
        useAccountLevel: Boolean,
        shardId: String,
        noteMeta: NoteMetaInfo?,
        templateEnabled: Boolean,
        templateUrl: String,
        forceBusiness: Boolean,
        isEditable: Boolean,
        realTimeGuid: String?,
        rtcRoomId: String?,
        rtcUserId: String?,
        rtcTicket: String?,
        app: CeApp?,
        templateFlag: Boolean,
        realTimeFlag: Boolean,
        payload: JsonObject?,
        mode: String,
        snapShot: String,
        isPreview: Boolean
    ): CommonEditorSetup {

        // Without note metadata only useAccountLevel is set. With metadata, null text fields
        // become empty strings and the source URL is sent as the tag.
        val noteSettings = if (noteMeta == null) {
            CommonEditorNoteSettings(useAccountLevel = useAccountLevel)
        } else {
            CommonEditorNoteSettings(
                    source = noteMeta.source.orEmpty(),
                    sourceApp = noteMeta.sourceApplication.orEmpty(),
                    title = noteMeta.title.orEmpty(),
                    notebookGuid = notebookGuid,
                    contentClass = noteMeta.contentClass.toString(),
                    guid = noteGuid,
                    tag = noteMeta.sourceUrl.orEmpty(),
                    useAccountLevel = useAccountLevel
            )
        }

        // forceBusiness checks the global current account, not the account argument. The business
        // type is used only when that current account reports isInvalid; every other outcome keeps
        // the argument's own type.
        var accountType = account.getAccountType().toStringValue()
        if (forceBusiness) {
            // 只有当前账号本身满足条件时才使用企业账号类型
            val accountState = when {
                // Cases are tried top to bottom, so state 1 wins even when other accounts would
                // also match case 2.
                ServiceLocator.accountManager().account.isInvalid -> 1
                ServiceLocator.accountManager().accounts.any { it.isInvalid } -> 2
                !ServiceLocator.accountManager().account.info().isPremium -> 4
                else -> 3
            }
            if (accountState == 1) {
                accountType = AccountType.BUSINESS.toStringValue()
            }
        }
        val userSettings = createUserSettings(account, accountType, shardId)

        // showPayWall defaults to true when the remote config has no template_enable_paywall
        // value.
        val templateSettings = CommonEditorTemplateSettings(
                isEnabled = templateEnabled,
                url = templateUrl,
                flag = templateFlag,
                showPayWall = ConfigManager.getInstance().getConfig("template_enable_paywall", true)
        )

        // The app is chosen in three steps. It starts as the given app or CE. Then forcePeso or a
        // peso content class switches it to PESO. Finally, a non-premium account drops PESO back
        // to CE, so forcePeso true with a non-premium account still ends as CE.
        var ceApp = app ?: CeApp.CE
        if (forcePeso) {
            ceApp = CeApp.PESO
        } else {
            // 判断是否是便签
            noteMeta?.apply {
                if (NoteTypeUtils.isPesoContentClass(contentClass.value)) {
                    ceApp = CeApp.PESO
                }
            }
        }

        if (!account.info().isPremium && ceApp == CeApp.PESO) {
            // 没有付费 使用普通应用
            ceApp = CeApp.CE
        }

        // 使用账号级别
        val serviceLevel = if (useAccountLevel) {
            // With account level, the account's own service level is used. Otherwise the note's
            // highest service level is used, and null metadata, a null level or 0 all become PRO.
            // For example, a stored level of 0 gives ServiceLevel.PRO.value, while 2 stays 2.
            account.info().serviceLevel.value
        } else {
            // 使用笔记级别
            noteMeta?.run {
                if(highestServiceLevel != null) {
                    highestServiceLevel?.toInt()?.takeIf { it != 0 } ?: ServiceLevel.PRO.value
                } else {
                    ServiceLevel.PRO.value
                }
            } ?: ServiceLevel.PRO.value
        }
        // The environment string joins the account type and the device type with a colon.
        val environment = CommonEditorEnvironment(
            environment = "${account.info().accountType}:${ScreenUtils.getDeviceType()}"
        )
        val appId = ceApp.id
        val appName = getAppName(ceApp)
        return CommonEditorSetup(
                isEnabled = isEnabled,
                realTimeEditSettings = createRealTimeSettings(
                    if (isLocal) "" else realTimeGuid,
                    payload,
                    app == CeApp.TEMPLATE_MANAGER,
                    useAccountLevel,
                    serviceLevel,
                    realTimeFlag,
                    mode
                ),
                templateSettings = templateSettings,
                userSettings = userSettings,
                noteSettings = noteSettings,
                isEditable = isEditable,
                app = appName,
                templatePaths = getTemplatePaths(ceApp),
                appId = appId,
                environment = environment,
                realTimeConfig = RealTimeConfig(
                    isRealTime,
                    isLocal || isRealTime,
                    "wss://${if (TextUtils.isEmpty(account.info().serviceHost)) "app.notes.example" else account.info().serviceHost}/third/rte/ws",
                    rtcRoomId,
                    rtcUserId,
                    rtcTicket,
                    SnapVersion(snapShot, "")
                ),
                theme = currentTheme,
                isPreview = isPreview
        )

    }

    /**
     * Debug variant: the account-type rule matches createSetup with forceBusiness always on, and
     * isEnabled comes from the debug preference rather than from a caller.
     */
    fun createDebugSetup(
        account: AbstractAccount,
        shardId: String,
        guid: String?,
        isRealTime: Boolean,
        mode: String?,
        isPreview: Boolean
    ): CommonEditorSetup {

        var accountType = account.getAccountType().toStringValue()
        // 只有当前账号本身满足条件时才使用企业账号类型
        val accountState = when {
            ServiceLocator.accountManager().account.isInvalid -> 1
            ServiceLocator.accountManager().accounts.any { it.isInvalid } -> 2
            !ServiceLocator.accountManager().account.info().isPremium -> 4
            else -> 3
        }
        if (accountState == 1) {
            accountType = AccountType.BUSINESS.toStringValue()
        }
        val userSettings = createUserSettings(account, accountType, shardId)
        val environment = CommonEditorEnvironment(
            environment = "${account.info().accountType}:${ScreenUtils.getDeviceType()}"
        )
        val app = CeApp.CE
        val isEnabled = Pref.Test.CE_DEBUG.value()
        val ceApp = app
        val appId = ceApp.id
        val appName = getAppName(ceApp)
        // Sends no payload, template manager false and isShared false, so real-time sharing in the
        // settings follows isRealTime alone; the service level is fixed to PRO.
        return CommonEditorSetup(
                isEnabled = isEnabled,
                realTimeEditSettings = createRealTimeSettings(
                    guid,
                    null,
                    false,
                    false,
                    serviceLevel = ServiceLevel.PRO.value,
                    isRealTime = isRealTime,
                    mode = mode,
                ),
                templateSettings = null,
                userSettings = userSettings,
                noteSettings = null,
                isEditable = true,
                app = appName,
                templatePaths = getTemplatePaths(ceApp),
                appId = appId,
                environment = environment,
                realTimeConfig = null,
                theme = currentTheme,
                isPreview = isPreview
        )
    }

    /**
     * Maps null to an empty string. As a member extension, it is resolved ahead of the standard
     * library's orEmpty inside this object and gives the same result.
     */
    private fun String?.orEmpty() = this ?: ""
}
