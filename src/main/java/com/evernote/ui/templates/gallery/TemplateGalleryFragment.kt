/*
 * Hosts the template gallery web content and passes traffic between it and the native app.
 * onCreate reads the launch arguments and injects dependencies. onViewCreated builds the JS bridge
 * around the CeWebView, the command dispatcher and the snackbar notification pipeline. onStart
 * feeds bridge events into the view model and turns the view model's UI actions into dialogs,
 * activity launches, purchases or template application. Activity results, dialog choices, confirm
 * alerts and payment-completed bus events go back to the web content as commands through the
 * dispatcher, and the companion functions open the new note or space or close the gallery once a
 * template has been applied.
 */
package com.evernote.ui.templates.gallery

import alert.ConfirmAlertListener
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import cetemplate.TemplateType
import com.evernote.android.arch.mvvm.ObservableViewModelInstructor
import com.evernote.android.ce.binding.CeApp
import com.evernote.android.ce.binding.ConfirmAlertResult
import com.evernote.android.ce.binding.OptionsPopupListener
import com.evernote.android.ce.binding.OptionsPopupOption
import com.evernote.android.ce.confirmalert.ConfirmAlertDialogFragment
import com.evernote.android.ce.event.ActionNotificationPipeline
import com.evernote.android.ce.event.CeJavascriptEventParser
import com.evernote.android.ce.event.FormDialogResponse
import com.evernote.android.ce.event.OptionsPopupResponse
import com.evernote.android.ce.event.SnackbarActionNotificationFactory
import com.evernote.android.ce.formdialogrequest.FormDialogRequestActivity
import com.evernote.android.ce.javascript.bridge.CeJsBridgeAdapter
import com.evernote.android.ce.javascript.bridge.TemplateJsInfoProvider
import com.evernote.android.ce.javascript.initializers.NoteData
import com.evernote.android.ce.webview.CeWebView
import com.evernote.client.EvernoteService
import com.evernote.client.SyncService
import com.evernote.payment.PaymentCompletedBean
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.ui.cooperation.CooperationSpaceDetailActivity
import com.evernote.ui.templates.gallery.beans.TemplateNoteApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateSpaceApplyResult
import com.evernote.util.Features
import com.evernote.util.ServiceLocator
import com.evernote.util.TabletUtils
import com.obnevio.eldaren.R
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.utils.isDarkTheme
import com.obnevio.wallet.WalletPaymentActivity
import com.obnevio.wallet.peanuts.ResPackPaymentActivity
import component.ComponentRegistry
import fragmentutil.withArgs
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import javax.inject.Inject
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import logging.Logger2
import bus.RxBus
import d3.CeEventCommand
import d3.TemplateCommand
import d3.UnlockTemplateCommand
import eldaren.nav.EldarenIntents
import share.ShareTargetKeys
import tiers.ServiceLevel

/**
 * A [Fragment] to show the template gallery and interact with CE app. The gallery is
 * hosted inside the [CeWebView].
 */
class TemplateGalleryFragment : Fragment(), OptionsPopupListener, ConfirmAlertListener, BackPressedListener {

    /**
     * Holds the subscriptions made in onStart: bridge events into the view model, and view model
     * UI actions to handleUiEvent. It is cleared in onStop, so no events are handled while the
     * fragment is stopped.
     */
    private val startDisposables = CompositeDisposable()

    /**
     * Holds the action-notification response subscription created in onViewCreated. It is cleared
     * in onDestroyView, so its lifetime follows the fragment's view.
     */
    private val resumeDisposables = CompositeDisposable()

    /**
     * Request code for WalletPaymentActivity launches (purchase types 1, 2 and 4), which
     * onActivityResult uses to route the purchase result. It must stay distinct from
     * promoRequestCode and from the 521 used for form dialogs.
     */
    private val paymentRequestCode = 1

    /**
     * Request code for ResPackPaymentActivity launches (purchase type 3); onActivityResult reads
     * that result as a payment state.
     */
    private val promoRequestCode = 2

    /**
     * Read only by viewModelDelegate. It is injected in onCreate, so the view model must not be
     * read before injection.
     */
    @Inject
    lateinit var factory: ViewModelProvider.Factory

    @Inject
    @JvmField
    var features: Features? = null

    // Inject fields - begin

    @Inject
    lateinit var eventParser: CeJavascriptEventParser

    /**
     * Handles ApplyPersonalTemplate actions against noteData and reports back through
     * PersonalApplyCallback.
     */
    @Inject
    lateinit var personalTemplateApplier: PersonalTemplateApplier

    /**
     * Handles ApplyTemplate actions by template id and reports back through TemplateApplyCallback.
     */
    @Inject
    lateinit var templateApplier: TemplateApplier


    // Inject fields - end

    internal val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Bridge to the JavaScript running in the web view. It is assigned in onViewCreated, so
     * onStart, onBackPressed and the listener callbacks depend on the view having been created
     * first.
     */
    internal lateinit var bridge: CeJsBridgeAdapter

    /**
     * Combines the bridge and eventParser to turn native results (form dialogs, purchases, account
     * type, payment state, confirm alerts) into messages for the web content. It is created right
     * after the bridge.
     */
    private lateinit var commandDispatcher: TemplateCommandDispatcher

    /**
     * Shows action notifications as snackbars on the fragment's view and exposes the user's
     * responses, which onViewCreated subscribes to.
     */
    private lateinit var actionNotificationPipeline: ActionNotificationPipeline

    /**
     * Product code to template id mapping for purchases started from the gallery
     */
    private val productCodeToTemplateId = java.util.HashMap<String, Int>()

    /**
     * Creates the view model lazily and caches it. The first read obtains it from
     * ViewModelProviders with the injected factory and attaches an ObservableViewModelInstructor
     * to the fragment lifecycle. Later reads return the cached instance, so that observer is added
     * once per fragment instance.
     */
    private val viewModelDelegate = object : ReadOnlyProperty<Fragment, TemplateGalleryViewModel> {

        private var model: TemplateGalleryViewModel? = null

        override fun getValue(thisRef: Fragment, property: KProperty<*>): TemplateGalleryViewModel =
                model ?: run {
                    val newModel = ViewModelProviders.of(thisRef, factory)[TemplateGalleryViewModel::class.java].apply {
                        thisRef.lifecycle.addObserver(ObservableViewModelInstructor(this))
                    }

                    model = newModel
                    newModel
                }

    }

    private val viewModel by viewModelDelegate

    /**
     * Set in onCreate from the arguments. SUPERNOTE hides the toolbar and routes back presses to
     * the web content.
     */
    private lateinit var templateType: TemplateType
    private lateinit var templateJsInfoProvider: TemplateJsInfoProvider
    /**
     * Decides in handleSpaceApplied whether the space result goes back to the caller or the space
     * detail screen opens.
     */
    internal var launchedFromNote = false
    private lateinit var noteData: NoteData
    /**
     * Launch options read from the arguments in onCreate, defaulting to false or an empty string
     * when absent; they only feed TemplateJsInfoProvider.
     */
    private var promo = false
    private var seriesId = ""
    private var subSeriesId = ""
    private var templateId = ""

    private lateinit var component: TemplateGalleryComponent

    /**
     * Relays an option chosen in the options popup to the web content. The dialog id and option id
     * are wrapped in an OptionsPopupResponse, serialised by eventParser and sent as the
     * OptionsPopup command.
     */
    override fun onOptionsPopupSelected(dialogId: String, option: OptionsPopupOption) {
        bridge.sendMessage(
                CeEventCommand.OptionsPopup,
                eventParser.toMessage(
                        OptionsPopupResponse(
                                dialogId,
                                option.id
                        )
                )
        )
                .subscribe()
    }

    /**
     * Routes the results of activities this fragment starts, by request code. Each handled branch
     * reports to the web content through commandDispatcher, while unknown codes are logged and
     * passed to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // The same code that ShowFormDialog uses to start FormDialogRequestActivity. A result
            // with no intent, or with no response extra, is ignored.
            521 -> {
                data?.let { intent ->
                    intent.getParcelableExtra<FormDialogResponse>("EXTRA_FORM_DIALOG_RESPONSE")
                            ?.let { response ->
                                commandDispatcher.handleFormDialogResponse(response, templateType)
                                        .subscribe()
                            }
                }
            }
            // Only a successful result that carries data is handled; cancelled or failed payments
            // send nothing.
            paymentRequestCode -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // purchase result
                    val templateId = productCodeToTemplateId[data.getStringExtra("result_production_code")]
                    val status = data.getStringExtra("result_payment_status")

                    // The unlock is sent before the account type, so the web content gets the
                    // purchase status first.
                    commandDispatcher.handlePurchaseResult(UnlockTemplateCommand(templateId, status)).subscribe()

                    // account type
                    val accountType = ServiceLocator.defaultAccount().getAccountType()
                    // Also sends the default account's current account type to the web content.
                    commandDispatcher.handleAccountType(accountType).subscribe()
                }
            }
            promoRequestCode -> {
                if (resultCode == Activity.RESULT_OK) {
                    var paymentState = false
                    // PAYMENT_STATE 0 means paid. A missing extra defaults to 1 and counts as not
                    // paid, so only a confirmed payment is forwarded. For example, an extra of 0
                    // sends handlePaymentState(true), while no extra sends nothing.
                    if (data != null && data.getIntExtra("PAYMENT_STATE", 1) == 0) {
                        paymentState = true
                    }
                    if (paymentState) {
                        commandDispatcher.handlePaymentState(paymentState).subscribe()
                    }
                }
            }
            else -> {
                if (Logger2.instance.isLoggable(Log.DEBUG, null)) {
                    Logger2.instance.log(Log.DEBUG, null, null,
                            "Unrecognized requestCode :: " + requestCode)
                }
                // Codes this fragment did not start are handed to the superclass.
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Consumes back presses only for SUPERNOTE, whose toolbar is hidden: it tells the web content
     * to go back via HandleBackward and returns true. Every other type returns false, so the host
     * handles the press.
     */
    override fun onBackPressed(): Boolean {
        return if (templateType == TemplateType.SUPERNOTE) {
            bridge.sendCommand(TemplateCommand.HandleBackward, null).subscribe()
            true
        } else false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Note data is required. If the arguments lack it, onCreate returns here, before the other
        // arguments are read, the component is built or the bus registration happens.
        noteData = arguments?.getParcelable(
                "com.evernote.ui.templates.gallery.TemplateGalleryFragment.NOTE_DATA"
        ) ?: return
        // Defaults to UNO when no template type was passed.
        templateType = arguments?.get(
                "com.evernote.ui.templates.gallery.TemplateGalleryFragment.TEMPLATE_TYPE"
        ) as TemplateType? ?: TemplateType.UNO
        launchedFromNote = arguments?.getBoolean(
                "com.evernote.ui.templates.gallery.TemplateGalleryFragment.LAUNCH_FROM_NOTE"
        ) ?: false
        // These values use the activity's key prefix rather than the fragment's, and default to
        // false or an empty string.
        promo = arguments?.getBoolean("com.evernote.ui.templates.gallery.TemplateGalleryActivity.PROMO") ?: false
        seriesId = arguments?.getString("com.evernote.ui.templates.gallery.TemplateGalleryActivity.SERIESID") ?: ""
        subSeriesId = arguments?.getString("com.evernote.ui.templates.gallery.TemplateGalleryActivity.SUBSERIESID") ?: ""
        templateId = arguments?.getString("com.evernote.ui.templates.gallery.TemplateGalleryActivity.TEMPLATEID") ?: ""

        if (Logger2.instance.isLoggable(Log.INFO, null)) {
            Logger2.instance.log(Log.INFO, null, null,
                    "current template type is $templateType, isLaunchedFromNote = $launchedFromNote")
        }

        // Built from the launch arguments and handed to the bridge builder in onViewCreated.
        templateJsInfoProvider = TemplateJsInfoProvider(
                templateType,
                promo,
                seriesId,
                subSeriesId,
                templateId
        )

        // Builds the dependency component for this fragment and note, then injects the @Inject
        // fields. This must happen before the view model, eventParser or the appliers are used.
        component =
                ComponentRegistry.obtain(this, TemplateGalleryComponentFactory::class.java)
                        .componentBuilder()
                        .fragment(this)
                        .noteData(noteData)
                        .build()
                        .also { component -> component.inject(this) }

        // Registers this fragment on the bus so that onReceivePaymentCompleted is delivered; it is
        // paired with the unregister call in onDestroy.
        RxBus.getDefault().register(this)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_template_gallery, container, false)

    override fun onDestroy() {
        // Unregisters from the bus and removes the sticky PaymentCompletedBean kept on it.
        RxBus.getDefault().unregister(this)
        RxBus.getDefault().removeSticky(PaymentCompletedBean::class.java)
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Disposes the notification response subscription made in onViewCreated, because its
        // consumer works against this view.
        resumeDisposables.clear()
        super.onDestroyView()
    }

    override fun onPause() {
        // On phones, the portrait lock set in onResume is released when the fragment pauses.
        // Tablets are never locked.
        if (!TabletUtils.isTablet()) {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        }
        super.onPause()
    }

    @RxBusSubscribe(sticky = true)
    @Keep
    @Suppress("unused")
    fun onReceivePaymentCompleted(paymentCompletedBean: PaymentCompletedBean) {
        if (Logger2.instance.isLoggable(Log.INFO, null)) {
            Logger2.instance.log(Log.INFO, null, null,
                    "receive payment completed message, success=${paymentCompletedBean.success}" +
                            ", error=${paymentCompletedBean.error}")
        }

        // The account is captured once, so the sync and the later account-type update both use the
        // same account.
        val account = ServiceLocator.defaultAccount()

        // Syncs and updates the user on a computation thread, then sends the account type to the
        // web content on the main thread. An exception during the sync becomes onError and is
        // logged through ErrorLogConsumer. The account type is sent only after onNext(true), that
        // is, after a successful sync.
        Observable.create(
                ObservableOnSubscribe<Boolean> { emitter: ObservableEmitter<Boolean> ->
                    try {
                        val evernoteService = EvernoteService.getSession(context, account.accountInfo)
                        SyncService.syncUser(evernoteService)
                        SyncService.updateUser(
                                evernoteService, context, evernoteService.user, account
                        )
                        emitter.onNext(true)
                        emitter.onComplete()
                    } catch (e1: Throwable) {
                        emitter.onError(e1)
                    }
                }
        )
                .subscribeOn(Schedulers.computation())
                .doOnError(ErrorLogConsumer)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    commandDispatcher.handleAccountType(account.getAccountType())
                            .subscribe()
                }
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPause, which releases this lock.
        if (!TabletUtils.isTablet()) {
            // Force to portrait mode if user is not on tablet.
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onStart() {
        super.onStart()
        // Merges the bridge's two event streams, wraps each event with BridgeEventMapper and lets
        // the view model observe them. subscribeWith returns the view model, which is added here
        // so onStop can clear it.
        startDisposables += Observable.merge(bridge.events(),
                bridge.hostEvents())
                .map(
                        BridgeEventMapper
                )
                .subscribeWith(viewModel)

        // UI actions are handled on the main thread because handleUiEvent shows dialogs, toasts
        // and activities.
        startDisposables += viewModel.uiEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { handleUiEvent(it.action) }
    }

    override fun onStop() {
        // Clears both onStart subscriptions. clear leaves the composite usable, so the next
        // onStart can add new ones.
        startDisposables.clear()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The bridge needs the inflated CeWebView, so it is built here rather than in onCreate.
        // Its initial state comes from the view model for the current dark-theme setting and
        // template type, and it observes the fragment lifecycle.
        bridge = component
                .builder()
                .webView(requireView().findViewById<CeWebView>(R.id.templates_web_view_container))
                .state(viewModel.templateData(isDarkTheme, templateType))
                .jsInfo(templateJsInfoProvider)
                .build()
                .bridge()
                .also { lifecycle.addObserver(it) }

        // Created after the bridge because it wraps it; the listener callbacks and
        // onActivityResult use it.
        commandDispatcher = TemplateCommandDispatcher(bridge, eventParser)
        if (templateType == TemplateType.SUPERNOTE) {
            // With the toolbar gone, back navigation reaches the web content through
            // onBackPressed.
            requireView().findViewById<Toolbar>(R.id.template_gallery_toolbar).visibility = View.GONE
        }
        actionNotificationPipeline = ActionNotificationPipeline(
                SnackbarActionNotificationFactory(
                        view
                )
        )

        // ActionResponseConsumer handles the user's responses to snackbar notifications on the
        // main thread.
        resumeDisposables += actionNotificationPipeline.observeResponses()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        ActionResponseConsumer(this)
                )

        // The safe call skips the listener if the layout has no toolbar.
        requireView().findViewById<Toolbar>(R.id.template_gallery_toolbar)?.setNavigationOnClickListener(
                NavigationClickListener(this)
        )
    }

    /**
     * Forwards the confirm alert result to the web content, together with the template type.
     */
    override fun onConfirmAlert(dialogId: String, result: ConfirmAlertResult) {
        commandDispatcher.handleConfirmAlert(dialogId, result, templateType)
                .subscribe()
    }

    /**
     * Carries out one UI action from the view model on the main thread. Depending on the action,
     * it shows a dialog in childFragmentManager, starts an activity (some for results handled in
     * onActivityResult), hands work to a template applier, or finishes the host activity.
     */
    private fun handleUiEvent(result: TemplateGalleryUiEvent.Action) {
        when (result) {
            is TemplateGalleryUiEvent.Action.OpenUrl -> try {

                // Marks the view intent as launched from the app. When no activity can open the
                // URI, a toast is shown instead.
                val intent = Intent(Intent.ACTION_VIEW, result.uri).apply {
                    putExtra("EXTRA_LAUNCHED_FROM_EVERNOTE", true)
                }
                startActivity(intent)
            } catch (rnfe: ActivityNotFoundException) {
                Toast.makeText(context, R.string.browser_unavailable, Toast.LENGTH_LONG).show()
            }

            is TemplateGalleryUiEvent.Action.ShowOptionsPopup -> result.request.run {
                // The options and correlation id are passed to the bottom sheet as its arguments.
                val dialog: DialogFragment = TemplateOptionsBottomDialogFragment()
                dialog.withArgs(
                        "SI_CORRELATION_ID_KEY" to correlationId,
                        "SI_OPTIONS_KEY" to options
                )
                dialog.show(childFragmentManager, "template_options_bottom_dialog")
            }

            is TemplateGalleryUiEvent.Action.ShowFormDialog -> result.run {
                // Starts the form dialog with request code 521, which onActivityResult matches to
                // forward the response. Nothing happens when the fragment has no activity.
                activity?.let { activity ->
                    startActivityForResult(
                            Intent(activity, FormDialogRequestActivity::class.java).apply {
                                putExtra("EXTRA_FORM_DIALOG_REQUEST", request)
                            }, 521
                    )
                }
            }

            is TemplateGalleryUiEvent.Action.ActivateApp -> {
                // Only the CE app is handled; other apps are ignored. The activated event is
                // returned as the result only when the host is a TemplateGalleryActivity, but the
                // host finishes in either case.
                if (result.event.app == CeApp.CE) {
                    // Pass the activated CE app back to the caller and close the gallery
                    (activity as? TemplateGalleryActivity)?.also {
                        it.setResult(
                                Activity.RESULT_OK,
                                Intent().apply {
                                    putExtra("TemplateGalleryActivity.RESULT_EXTRA_ACTIVATEAPP",
                                            result.event)
                                }
                        )
                    }
                    activity?.finish()
                }
            }

            is TemplateGalleryUiEvent.Action.ShowActionNotification -> actionNotificationPipeline.showRequest(result.request)


            is TemplateGalleryUiEvent.Action.ShowConfirmAlert -> result.request.run {
                // The whole request is the dialog's only argument.
                val dialog: DialogFragment = ConfirmAlertDialogFragment()
                dialog.withArgs("SI_REQUEST_KEY" to this)
                dialog.show(childFragmentManager, "confirm_alert_dialog")
            }

            is TemplateGalleryUiEvent.Action.Close -> activity?.finish()

            is TemplateGalleryUiEvent.Action.ShowTierCarousel ->
                result.run {
                    val account = ServiceLocator.defaultAccount()
                    val serviceLevelTemp = this.event.serviceLevel
                    // Case-insensitive mapping of the event's service level, where both
                    // professional and pro map to PRO and a null or unknown value falls back to
                    // BASIC. For example, "Premium" gives PREMIUM and "gold" gives BASIC.
                    val serviceLevel =
                            when {
                                "plus".equals(serviceLevelTemp, true) -> ServiceLevel.PLUS
                                "premium".equals(serviceLevelTemp, true) -> ServiceLevel.PREMIUM
                                "professional".equals(serviceLevelTemp, true) -> ServiceLevel.PRO
                                "pro".equals(serviceLevelTemp, true) -> ServiceLevel.PRO
                                "business".equals(serviceLevelTemp, true) -> ServiceLevel.BUSINESS
                                else -> ServiceLevel.BASIC
                            }

                    // Opens the tier carousel at that level with the event's offer.
                    startActivity(NewTierCarouselActivity.buildOpaqueIntent(
                            account,
                            context,
                            true,
                            serviceLevel,
                            this.event.offer))
                }

            is TemplateGalleryUiEvent.Action.ApplyPersonalTemplate -> result.run {
                // Applies the personal template to the note this gallery was opened with; the
                // callback receives the outcome.
                personalTemplateApplier.apply(
                        event,
                        noteData,
                        context,
                        PersonalApplyCallback(this@TemplateGalleryFragment)
                )
            }

            is TemplateGalleryUiEvent.Action.Purchase -> {
                // The purchase type selects the flow: 1, 2 and 4 go through WalletPaymentActivity,
                // 3 goes through ResPackPaymentActivity, 0 opens the tier landing page, and any
                // other value is ignored.
                when (result.event.purchaseType) {
                    1, 2, 4 -> {
                        startActivityForResult(
                                WalletPaymentActivity.buildIntent(
                                        requireContext(),
                                        result.event.productCode,
                                        result.event.title
                                ),
                                paymentRequestCode
                        )
                        // The product code is recorded only when non-empty, so that
                        // onActivityResult can map the returned code back to this template id.
                        if (!TextUtils.isEmpty(result.event.productCode)) {
                            productCodeToTemplateId[result.event.productCode] = result.event.templateId
                        }
                    }
                    3 -> {
                        val context = context
                        val offer = result.event.offer
                        val style = ResPackPaymentActivity.PAY_RESULT_CODE
                        val intent = Intent(context, ResPackPaymentActivity::class.java)
                        // The offer code is added only when present.
                        if (!TextUtils.isEmpty(offer)) {
                            intent.putExtra("OFFER_CODE", offer)
                        }
                        if (!TextUtils.isEmpty("")) {
                            intent.putExtra("PROMO_CODE", "")
                        }
                        // The result comes back under promoRequestCode and is read there as a
                        // payment state.
                        startActivityForResult(intent,promoRequestCode)

                    }
                    0 -> {
                        val account = ServiceLocator.defaultAccount()
                        // The service level is uppercased and must then match a ServiceLevel
                        // constant name exactly, so "premium" becomes PREMIUM. Unlike
                        // ShowTierCarousel, there is no alias or fallback here, and a name with no
                        // matching constant makes valueOf throw.
                        val serviceTmp = result.event.serviceLevel!!.uppercase(Locale.getDefault())
                        startActivity(NewTierCarouselActivity.buildOpaqueLandingIntent(
                                account,
                                activity,
                                true,
                                ServiceLevel.valueOf(serviceTmp),
                                result.event.offer))
                    }
                    else -> {}
                }
            }

            is TemplateGalleryUiEvent.Action.ApplyTemplate ->
                result.run {
                    // Applies the gallery template by id to the note data; the callback receives
                    // the outcome.
                    templateApplier.apply(
                            templateId,
                            noteData,
                            context,
                            TemplateApplyCallback(this@TemplateGalleryFragment)
                    )
                }
        }
    }

    companion object {

        /**
         * Opens the note named by the apply result in the note activity, and super notes get an
         * extra SOURCE marker. It does nothing without a note guid or when the fragment is
         * detached, and it leaves the gallery open.
         */
        internal fun handleNoteApplied(
                fragment: TemplateGalleryFragment,
                result: TemplateNoteApplyResult
        ) {
            if (result.getNoteGuid() != null && fragment.context != null) {

                val intent = Intent("com.obnevio.action.VIEW_NOTE").apply {
                    setClass(fragment.context!!, EldarenIntents.NoteRouter.getNoteActivity())
                    putExtra("note_guid", result.getNoteGuid())
                    if (result.isSuperNote()) {
                        putExtra("SOURCE", ShareTargetKeys.targetW)
                    }
                }

                fragment.startActivity(intent)

            }
        }

        internal fun handleSpaceApplied(
                fragment: TemplateGalleryFragment,
                result: TemplateSpaceApplyResult
        ) {
            // When the gallery was launched from a note, the space result goes back to the caller,
            // but only if the host is a TemplateGalleryActivity. Otherwise the new space's detail
            // screen opens. The host activity finishes in both cases.
            if (fragment.launchedFromNote) {
                (fragment.activity as? TemplateGalleryActivity).also {
                    it?.setResult(
                            Activity.RESULT_OK,
                            Intent().apply {
                                putExtra(
                                        "TemplateGalleryActivity.TEMPLATE_APPLY_RESULT_EVENT",
                                        result
                                )
                            }
                    )
                }
            } else {
                CooperationSpaceDetailActivity.launch(
                        fragment.context,
                        result.spaceGuid,
                        result.spaceName,
                        false
                )
            }

            fragment.activity?.finish()
        }

        /**
         * Returns the new note guid to the caller as a TemplateNoteApplyResult with its second
         * flag set to true, then closes the gallery. With a null guid or a detached fragment, no
         * result is set and the gallery stays open.
         */
        internal fun finishWithNoteResult(
                fragment: TemplateGalleryFragment,
                newNoteGuid: String?,
                isSuperNote: Boolean
        ) {
            if (newNoteGuid != null && fragment.context != null) {
                (fragment.activity as? TemplateGalleryActivity).also {
                    it?.setResult(
                            Activity.RESULT_OK,
                            Intent().apply {
                                putExtra(
                                        "TemplateGalleryActivity.TEMPLATE_APPLY_RESULT_EVENT",
                                        TemplateNoteApplyResult(
                                                newNoteGuid,
                                                true,
                                                isSuperNote
                                        )
                                )
                            }
                    )
                }

                fragment.activity?.finish()
            }
        }
    }
}
