/*
 * Holds one user's account-scoped services and databases. Most services are built lazily on first
 * access by a create method that subclasses may override; subclasses must supply the account info,
 * preferences and the three database factories. Each database getter opens its store once under a
 * shared lock and refuses new opens after invalidate clears the active flag. Login and validity
 * checks read the lazily built account info. Two accounts are equal when both user id and legacy
 * business flag match.
 */
package com.evernote.client

import accounts.AccountContract
import accounts.AccountType
import actions.Actions
import android.content.SharedPreferences
import android.database.sqlite.SQLiteOpenHelper
import android.text.TextUtils
import caching.AccountCache
import com.evernote.Evernote
import com.evernote.android.room.EldarenDatabase
import com.evernote.billing.BillingUtil
import com.evernote.database.dao.DaoCache
import com.evernote.database.dao.DaoCacheImpl
import com.evernote.database.dao.NoteDaoCache
import com.evernote.database.dao.NoteDaoCacheImpl
import com.evernote.database.dao.WorkspaceDao
import com.evernote.messaging.MessageAddressFormatter
import com.evernote.messaging.MessageUtil
import com.evernote.provider.NoteQueryHelper
import com.evernote.provider.NotebookProvider
import com.evernote.provider.ProviderHelper
import com.evernote.provider.SavedSearchCache
import com.evernote.provider.SearchHelper
import com.evernote.provider.TagHelper
import com.evernote.ui.avatar.AvatarImageFetcher
import com.evernote.ui.helper.NoteAttributeStore
import com.evernote.util.ConnectionHelper
import com.evernote.util.ServiceLocator
import com.evernote.util.SyncEngine
import com.evernote.util.SyncEnvironment
import fetcher.NoteFetcher
import options.SyncOptions
import priority.PriorityManager
import status.NoteCache
import status.SyncClock
import status.SyncStateCache
import storage.WriteHelper
import tiers.ServiceLevel
import java.io.IOException
import notelock.NoteLockManager

/**
 * Represents a user of the app.
 * Handles the database creation and acts as a datastore for various helpers.
 */
abstract class AbstractAccount protected constructor(
    override val userId: Int,
    private val legacyBusinessContext: Boolean,
    @Volatile
    private var active: Boolean
) : AccountContract, Account {

    /**
     * Shared monitor for opening the three databases and for invalidate, so the flag cannot change
     * in the middle of an open; same-module code reaches it through getLock.
     */
    private val lock = Any()
    /**
     * Like every by-lazy field here, it uses Kotlin's default synchronized lazy, so its create
     * method runs once per account on first access, or again on the next access if it threw.
     */
    private val accountInfoLazy by lazy { createAccountInfo() }
    /**
     * The JVM getter name keeps the property's generated getter from clashing with the
     * getSyncOptions() method below; every other renamed getter in this class avoids the same
     * clash with its explicit get method.
     */
    @get:JvmName("syncOptionsValue")
    private val syncOptions by lazy { createSyncOptions() }
    val syncStatus: SyncStatus by lazy { createSyncStatus() }
    @get:JvmName("avatarImageFetcherValue")
    private val avatarImageFetcher by lazy { createAvatarImageFetcher() }
    @get:JvmName("billingUtilValue")
    private val billingUtil by lazy { createBillingUtil() }
    @get:JvmName("noteCacheValue")
    private val noteCache by lazy { createNoteCache() }
    @get:JvmName("syncClockValue")
    private val syncClock by lazy { createSyncClock() }
    @get:JvmName("offlineProviderValue")
    private val offlineProvider by lazy { createOfflineProvider() }
    /**
     * Volatile so the unlocked null check in getDatabase sees a helper set by another thread; null
     * until the first open and again after clearHelper.
     */
    @Volatile
    private var sqliteHelper: SQLiteOpenHelper? = null
    /**
     * Opened the same way as the main helper, through getEldarenDatabase; nothing here sets it
     * back to null.
     */
    @Volatile
    private var eldarenDatabase: EldarenDatabase? = null
    @get:JvmName("linkedProvider")
    val linkedProvider by lazy { createProviderHelper() }
    @get:JvmName("connectionHelperValue")
    private val connectionHelper by lazy { createConnectionHelper() }
    @get:JvmName("helperSet")
    val helperSet by lazy { createHelperSet() }
    @get:JvmName("tagCacheValue")
    private val tagCache by lazy { createTagCache() }
    @get:JvmName("messagingIndexValue")
    private val messagingIndex by lazy { createMessageAddressFormatter() }
    @Volatile
    private var secondarySqliteHelper: SQLiteOpenHelper? = null
    @get:JvmName("messageUtil")
    val messageUtil by lazy { MessageUtil.create(this) }
    val syncEngine by lazy { createSyncEngine() }
    @get:JvmName("syncStateCacheValue")
    private val syncStateCache by lazy { createSyncStateCache() }
    private val businessProvider by lazy { createBusinessProvider() }
    @get:JvmName("providerFactory")
    val providerFactory by lazy { createProviderFactory() }
    @get:JvmName("providerCache")
    val providerCache by lazy { NotebookProvider.create(this) }
    val dialogFactory by lazy { AccountDialogFactory(this) }
    @get:JvmName("priorityManagerValue")
    private val priorityManager by lazy { createPriorityManager() }
    @get:JvmName("noteDaoCacheValue")
    private val noteDaoCache by lazy { createNoteDaoCache() }
    val daoCache by lazy { createDaoCache() }
    /**
     * First use reads accountInfo, so it also builds the account info if that has not happened
     * yet.
     */
    private val accountCache by lazy {
        CommandListenerFactory(accountInfo.cacheNamespace, accountInfo.cacheLocation)
    }
    private val savedSearchCache by lazy { SavedSearchCache.create(this) }
    val searchCache by lazy { createSearchCache() }
    private val contentHelper by lazy { ContentHelper(this) }
    private val velviTraHelper by lazy { VelviTraHelper(this) }
    val notebookCache by lazy { ShortcutCache(this) }
    /** Resolves resource uris to their files. */
    val fileHelper by lazy { FileHelper(this) }
    /**
     * Created eagerly with the account, unlike the lazy services around it; fetchState() returns
     * this same instance.
     */
    private val fetchState = FetchState()
    private val noteFetcher by lazy { NoteFetcher(this) }
    private val noteLockManager by lazy { NoteLockManager() }

    /**
     * Called through the lazy account info the first time accountInfo is read, unless a subclass
     * overrides accountInfo; the result is then kept.
     */
    protected abstract fun createAccountInfo(): AppAccountInfo

    protected open fun createAvatarImageFetcher(): AvatarImageFetcher = AvatarImageFetcher.create(this)

    protected open fun createBillingUtil(): BillingUtil = BillingUtil.create(this)

    protected open fun createNoteCache(): NoteCache = NoteCache.create(this)

    protected open fun createSyncClock(): SyncClock = SyncClock.create(this, ServiceLocator.clock())

    protected open fun createOfflineProvider(): SearchHelper = SearchHelper.forAccount(this)

    /**
     * Called under lock only while the account is active and no helper is held; after clearHelper,
     * the next getDatabase calls it again.
     */
    @Throws(IOException::class)
    protected abstract fun createSqliteHelper(): SQLiteOpenHelper

    /**
     * Called under lock by getEldarenDatabase while the account is active and no database is held
     * yet.
     */
    @Throws(IOException::class)
    protected abstract fun createEldarenDatabase(): EldarenDatabase

    protected open fun createProviderHelper(): ProviderHelper = ProviderHelper.create(this)

    protected open fun createProviderFactory(): NoteQueryHelper = NoteQueryHelper.create(this)

    protected open fun createBusinessProvider(): Actions = Actions.create(this)

    protected open fun createMessageAddressFormatter(): MessageAddressFormatter = MessageAddressFormatter.create(this)

    protected open fun createHelperSet(): NoteAttributeStore = NoteAttributeStore.create(this)

    protected open fun createTagCache(): TagCache = TagCache.create(this)

    @Throws(IOException::class)
    protected abstract fun createSecondarySqliteHelper(): SQLiteOpenHelper

    protected open fun createSyncStateCache(): SyncStateCache = SyncStateCache.create(this)

    protected open fun createConnectionHelper(): ConnectionHelper = ConnectionHelper.create(this)

    protected open fun createSyncEngine(): SyncEngine = SyncEngine(SyncEnvironment(this))

    protected open fun createSyncStatus(): SyncStatus = SyncStatus(this)

    protected open fun createSyncOptions(): SyncOptions = SyncOptions.getInstance()

    protected open fun createPriorityManager(): PriorityManager = PriorityManager.create(this)

    protected open fun createNoteDaoCache(): NoteDaoCache = NoteDaoCacheImpl(this)

    protected open fun createDaoCache(): DaoCache = DaoCacheImpl(this)

    protected open fun createSearchCache(): WriteHelper = WriteHelper(Evernote.getAppContext())

    /** The account's notes as stored on this device (see [AccountNoteStore]). */
    protected open fun createNoteStore(): AccountNoteStore = AccountNoteStore(this)

    protected abstract fun getPreferences(): SharedPreferences

    /**
     * Synchronized on the account object, not on lock. It drops only the main helper and does not
     * close it; the next getDatabase builds a fresh one while the account is active. The Eldaren
     * and secondary databases stay as they are.
     */
    @Synchronized
    fun clearHelper() {
        sqliteHelper = null
    }

    override fun isBusinessLoggedIn(): Boolean = accountInfo.isBusinessAccount

    override fun isNotLoggedIn(): Boolean = !isInvalid

    /** Whether note templates are offered to this account: its "hasTemplateFeature" setting. */
    fun hasTemplateFeature(): Boolean = accountInfo.getBooleanSetting("hasTemplateFeature")

    /**
     * PLUS_MINUS is reported as BASIC; each other level maps to the type of the same name. The
     * when has no else, so a new ServiceLevel value must be mapped here before this compiles.
     */
    open fun getAccountType(): AccountType = when (accountInfo.serviceLevel) {
        ServiceLevel.BASIC -> AccountType.BASIC
        ServiceLevel.PLUS_MINUS -> AccountType.BASIC
        ServiceLevel.PLUS -> AccountType.PLUS
        ServiceLevel.PREMIUM -> AccountType.PREMIUM
        ServiceLevel.BUSINESS -> AccountType.BUSINESS
        ServiceLevel.PRO -> AccountType.PRO
    }

    /**
     * Throws IllegalStateException with the message below when the account info has no token,
     * rather than returning null.
     */
    open val authToken: String
        get() {
            check(accountInfo.authToken != null) { "Authentication token is not available" }
            return accountInfo.authToken
        }

    val databaseHelper: SQLiteOpenHelper
        @Throws(IOException::class) get() = getDatabase()

    /**
     * Double-checked opening: the unlocked check skips the lock once a helper exists, and the
     * check under lock keeps two threads from each creating one. A helper opened before invalidate
     * is still returned afterwards; only a new open is refused. IOException comes from an inactive
     * account or from createSqliteHelper.
     */
    @Throws(IOException::class)
    fun getDatabase(): SQLiteOpenHelper {
        if (null == sqliteHelper) {
            synchronized(lock) {
                if (null == sqliteHelper) {
                    if (!active) {
                        throw IOException("Cannot open a new database after an account has been invalidated.")
                    }

                    sqliteHelper = createSqliteHelper()
                }
            }
        }

        return sqliteHelper!!
    }

    /**
     * Same double-checked open as getDatabase, but for the Eldaren database; nothing here clears
     * it, so the first instance opened is kept.
     */
    @Throws(IOException::class)
    fun getEldarenDatabase(): EldarenDatabase {
        if (null == eldarenDatabase) {
            synchronized(lock) {
                if (null == eldarenDatabase) {
                    if (!active) {
                        throw IOException("Cannot open a new database after an account has been invalidated.")
                    }

                    eldarenDatabase = createEldarenDatabase()
                }
            }
        }

        return eldarenDatabase!!
    }

    /**
     * Same double-checked open as getDatabase, for the secondary helper; clearHelper does not
     * reset it.
     */
    @Throws(IOException::class)
    fun getSecondaryDatabase(): SQLiteOpenHelper {
        if (null == secondarySqliteHelper) {
            synchronized(lock) {
                if (null == secondarySqliteHelper) {
                    if (!active) {
                        throw IOException("Cannot open a new database after an account has been invalidated.")
                    }

                    secondarySqliteHelper = createSecondarySqliteHelper()
                }
            }
        }

        return secondarySqliteHelper!!
    }

    /**
     * Reads accountInfo, so printing an account builds its account info if needed.
     */
    override fun toString(): String = "Account{" +
            "mUserId=" + userId +
            ", username=" + accountInfo.username +
            ", class=" + javaClass.simpleName +
            ", mLegacyBusinessContext=" + legacyBusinessContext +
            '}'

    /**
     * Overriding this bypasses the lazy account info, and every getter that reads account info then
     * uses the override.
     */
    override val accountInfo: AppAccountInfo
        get() = accountInfoLazy

    /**
     * info(), accountInfo() and getInfo() are three names for the same accountInfo read.
     */
    fun info(): AppAccountInfo = accountInfo

    fun accountInfo(): AppAccountInfo = accountInfo

    fun getInfo(): AppAccountInfo = accountInfo

    /** The edit locks this account holds on notes. */
    fun noteLockManager(): NoteLockManager = noteLockManager

    /** Syncs single notes of this account. */
    fun getSyncManager(): NoteSyncManager = NoteSyncManager(this)

    fun getSyncOptions(): SyncOptions = syncOptions

    fun getAvatarImageFetcher(): AvatarImageFetcher = avatarImageFetcher

    fun getBillingUtil(): BillingUtil = billingUtil

    fun getNoteCache(): NoteCache = noteCache

    fun getOfflineProvider(): SearchHelper = offlineProvider

    internal fun getLock(): Any = lock

    /**
     * Holding lock means an open already in progress finishes first, and every later open throws.
     * Databases already open stay open and are still returned by their getters.
     */
    open fun invalidate() {
        synchronized(lock) {
            active = false
        }
    }

    /**
     * True for a deactivated account, and for a business account seen through a legacy business
     * context. Example: legacyBusinessContext true with a business account that is not deactivated
     * gives true.
     */
    open val isInvalid: Boolean
        get() = accountInfo.isDeactivated
                || (legacyBusinessContext && accountInfo.isBusinessAccount)

    /**
     * Needs the active flag, a non-empty username and at least one non-empty token;
     * TextUtils.isEmpty counts null as empty. Example: active, username set, auth token null and
     * secondary token set gives true.
     */
    fun isReadyToSync(): Boolean {
        val info = accountInfo
        return active && !TextUtils.isEmpty(info.username) &&
                (!TextUtils.isEmpty(info.authToken) || !TextUtils.isEmpty(info.secondaryToken))
    }

    /**
     * An account ready to sync: active, with a username and a token; the no-account stand-in is not.
     */
    override val isLoggedIn: Boolean
        get() = isReadyToSync()

    /**
     * Checks only the active flag that invalidate clears, not the account info, so it can disagree
     * with isInvalid.
     */
    open fun isValid(): Boolean = active

    fun getSyncStateCache(): SyncStateCache = syncStateCache

    fun getConnectionHelper(): ConnectionHelper = connectionHelper

    fun getHelperSet(): NoteAttributeStore = helperSet

    fun getTagCache(): TagCache = tagCache

    fun getMessagingIndex(): MessageAddressFormatter = messagingIndex

    fun getMessageUtil(): MessageUtil = messageUtil

    fun getSavedSearchProvider(): SavedSearchCache = savedSearchCache

    fun getSyncClock(): SyncClock = syncClock

    /** The writer of the account's provider rows. */
    override fun searchCache(): WriteHelper = searchCache

    /** The account's notebooks. */
    fun notebookHelper(): NotebookProvider = providerCache

    /** The account's notebook records by guid (see [NotebookHelper]). */
    fun getNotebookHelper(): com.evernote.provider.NotebookHelper = com.evernote.provider.NotebookHelper(providerCache)

    /** The account's tags of linked notebooks. */
    fun tags(): TagHelper = TagHelper.create(this)

    /** The account's workspaces. */
    fun workspaceDao(): WorkspaceDao = WorkspaceDao(this)

    /** The account's linked notebooks; kept by the same notebook provider. */
    fun linkedNotebooks(): NotebookProvider = providerCache

    /** Resolves note-list filters to guids. */
    fun contentHelper(): ContentHelper = contentHelper

    /** Tells the account's co-space notes. */
    fun velviTraHelper(): VelviTraHelper = velviTraHelper

    /** Single attributes of the account's notes. */
    fun noteHelper(): NoteAttributeStore = helperSet

    /** Whether the note list is still fetching pages. */
    fun fetchState(): FetchState = fetchState

    /** Fetches single notes of the account anew. */
    fun noteFetcher(): NoteFetcher = noteFetcher

    /** The personal account, as opposed to the same user's account in a legacy business context. */
    val isPersonal: Boolean
        get() = !legacyBusinessContext

    /**
     * Compares exact runtime classes, so instances of two different subclasses are never equal,
     * even with the same user id and flag.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val account = other as AbstractAccount
        return legacyBusinessContext == account.legacyBusinessContext &&
                userId == account.userId
    }

    /**
     * Agrees with equals by hashing the same two fields. Example: user id 7 with the legacy flag
     * gives 31 * 7 + 1 = 218.
     */
    override fun hashCode(): Int = 31 * userId + if (legacyBusinessContext) 1 else 0

    fun getLinkedProvider(): ProviderHelper = linkedProvider

    /**
     * getProvider and getProviderFactory both return the single lazily built providerFactory.
     */
    fun getProvider(): NoteQueryHelper = providerFactory

    fun getProviderFactory(): NoteQueryHelper = providerFactory

    fun getActions(): Actions = businessProvider

    fun getProviderCache(): NotebookProvider = providerCache

    /** The account's notes as stored on this device (see [AccountNoteStore]). */
    fun getNoteStore(): AccountNoteStore = createNoteStore()

    fun getPriorityManager(): PriorityManager = priorityManager

    fun getNoteDaoCache(): NoteDaoCache = noteDaoCache

    override fun getAccountCache(): AccountCache = accountCache
}
