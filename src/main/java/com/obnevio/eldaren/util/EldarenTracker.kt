/*
 * Turns app events into calls to Tracker.trackEvent through two paths. The first is track, which
 * fills a fresh Builder through a Kotlin DSL block, turns its fixed fields into named pairs and
 * adds the free-form extras after them. The second is the helper functions, which call sendEvent
 * directly with a fixed category. Either way, sendEvent drops pairs whose value is null, replaces
 * a null label with "" and passes a null map when no pairs were given. Builder setters simply
 * overwrite, so inside one block the last call to touch a field decides its value.
 */
package com.obnevio.eldaren.util

import com.evernote.client.tracker.Tracker
import app.util.AppUtils.logDebug

object EldarenTracker {
    /**
     * Holds only the fixed fields. The extras stay in the Builder, and track reads them from
     * there.
     */
    data class EldarenTrackParam(
            val category: String,
            val action: String,
            val label: String?,
            val type: String?,
            val page: String?,
            val solviraGuid: String?,
            val solviraRoomGuid: String?,
            val identifier: String?
    ) {
        /**
         * Each helper overwrites the fields it touches. For example, `message { click("card") }`
         * ends with category "message", action "card" and type "click", because message sets the
         * category before running the block.
         */
        class Builder {
            var category = ""
            var action = ""
            var label: String? = null
            var type: String? = null
            var page: String? = null
            var solviraGuid: String? = null
            var solviraRoomGuid: String? = null
            var identifier: String? = null
            /**
             * Keeps insertion order. Setting the same key twice keeps the latest value, and a
             * later null value hides an earlier non-null one from the map that is sent.
             */
            val extras = LinkedHashMap<String, String?>()

            /** Adds one extra, as in `"page_name" with "index"`; it goes out with the fixed fields. */
            infix fun String.with(value: String?) {
                extras[this] = value
            }

            /** The "message" category's events, as in `message { click("message_card") }`. */
            fun message(block: Builder.() -> Unit) {
                // The category is set before the block runs, so a block that sets category itself,
                // or calls showMine or String.click, replaces "message".
                category = "message"
                block()
            }

            /** A click on [action]. */
            fun click(action: String) {
                this.action = action
                type = "click"
            }

            /** The page shown. */
            fun show() {
                action = "show"
                type = "show"
            }

            /** The new-user guidance pages' events, as in `newUser { showMine(true) }`. */
            fun newUser(block: Builder.() -> Unit) {
                // Only the page is preset. A String.show or source call inside the block replaces
                // "guidance".
                page = "guidance"
                block()
            }

            /** The mine guide shown; the flag goes out as the label (its meaning is not told by the callers). */
            fun showMine(shown: Boolean) {
                category = "mine_guide"
                show()
                // The label is sent as the text "true" or "false".
                label = shown.toString()
            }

            /** A click on the star entry at the bottom of the all-collection list. */
            fun allCollectionListBottomStar() {
                category = "all_collection_list"
                click("bottom_star")
            }

            /** The star list page shown. */
            fun solviraStarPageShow() {
                category = "solvira_star"
                show()
            }

            /** A click in this category on [action], as in `"my_gallery" click "card" source "mine" action "click"`. */
            infix fun String.click(action: String): Builder {
                // Sets only the category and the action. Type keeps its earlier value until the
                // `action` infix is chained. `"my_gallery" click "card" source "mine" action
                // "click"` ends as category my_gallery, action card, page mine, type click.
                category = this
                this@Builder.action = action
                return this@Builder
            }

            /** This category's page shown, as in `"my_gallery" show "mine" action "show"`; the page is [page]. */
            infix fun String.show(page: String): Builder {
                // Type is left as it was. Without a trailing `action "show"`, a fresh builder
                // sends event_type as null, and sendEvent then drops it.
                category = this
                action = "show"
                this@Builder.page = page
                return this@Builder
            }

            /** The page the event comes from. */
            infix fun Builder.source(page: String): Builder {
                this.page = page
                return this
            }

            /** The event type, such as "click" or "show". */
            infix fun Builder.action(type: String) {
                // Returns Unit, so it has to come last in a chain.
                this.type = type
            }

            /** Sets the five fixed fields at once, in the order category, action, label, page, type. */
            fun event(category: String, action: String, label: String?, page: String?, type: String?) {
                this.category = category
                this.action = action
                this.label = label
                this.page = page
                this.type = type
            }

            fun build() : EldarenTrackParam {
                // The arguments follow the data class order, where type comes before page. This
                // differs from event(), which takes page before type.
                return EldarenTrackParam(
                        this.category,
                        this.action,
                        this.label,
                        this.type,
                        this.page,
                        this.solviraGuid,
                        this.solviraRoomGuid,
                        this.identifier)
            }
        }
    }

    /**
     * 通用的打点
     */
    fun track(block: EldarenTrackParam.Builder.() -> Unit) {
        // A new builder is made for each call, so no field or extra carries over from one event to
        // the next.
        val builder = EldarenTrackParam.Builder()
        builder.block()
        // Because the extras come after the five fixed pairs, an extra with a non-null value under
        // the same key, such as "page", replaces that fixed field in the map. sendEvent stores
        // pairs in order, so the later put wins.
        val param = builder.build()
        // track always passes at least five pairs, so the extra map is never null here, only possibly
        // empty. For example, setting just category and action sends an empty map.
        sendEvent(
            param.category,
            param.action,
            param.label,
            "event_type" to param.type,
            "page" to param.page,
            "item_guid" to param.solviraGuid,
            "collection_guid" to param.solviraRoomGuid,
            "identifier" to param.identifier,
            *builder.extras.toList().toTypedArray()
        )
    }

    fun sendEvent(category: String, action: String, label: String?, vararg extras: Pair<String, String?>) {
        // The map is null only when no pairs were passed at all. Pairs with a null value are
        // skipped. For example, ("page" to null, "a" to "1") becomes {a=1}.
        val extraMap: HashMap<String, String>? = extras.takeIf {
            it.isNotEmpty()
        }?.run {
            HashMap<String, String>().also { map ->
                forEach { pair ->
                    pair.second?.let { map[pair.first] = it }
                }
            }
        }
        // The log joins every pair, including those with null values that were left out of the
        // map, so it can list more than is actually sent.
        logDebug("【打点】category:" + category + ";action:" + action + ";label:" + label
                + ",extras:" + extras.joinToString())
        // A null label goes out as an empty string.
        Tracker.trackEvent(category, action, label ?: "", null, extraMap)
    }

    // explore模块主页的点击
    fun trackExploreClick(action: String) {
        track {
            category = "explore"
            this.action = action
            page = "explore"
            type = "click"
        }
    }
    // explore模块主页的show
    fun trackExploreShow(label: String) {
        // The caller's label is sent together with the fixed action "show", page "explore" and
        // type "show".
        track {
            category = "explore"
            action = "show"
            this.label = label
            page = "explore"
            type = "show"
        }
    }

    //explore模块index页的show
    fun trackExploreAction(action: String) {
        // Despite the method's name, the type is always "show", with page "index".
        track {
            category = "explore"
            this.action = action
            page = "index"
            type = "show"
        }
    }

    //bottom 点击
    fun trackButtonbarClick(action: String) {
        track {
            category = "buttonbar"
            this.action = action
            page = "index"
            type = "click"
        }
    }

    //explore页面的通用打点
    fun trackEvent(category: String, action: String, label: String? = null, type: String? = null) {
        track {
            this.category = category
            this.action = action
            // Skipping a null label or type leaves the builder's default of null, so the result is
            // the same as assigning it.
            if (label != null) {
                this.label = label
            }
            this.page = "explore"
            if (type != null) {
                this.type = type
            }
        }
    }

    //aitag打点
    fun trackAitag(subAction: String) {
        // No pairs are passed, so Tracker gets a null extras map.
        sendEvent("aitag", subAction, null)
    }

    /*
    * 添加点击打点
    * */
    fun trackAdd(subAction: String) {
        sendEvent("add", subAction, null)
    }

    //登录页面打点
    fun trackLoginPage(action: String) {
        sendEvent("login_page", action, null)
    }

    //注册页面打点
    fun trackRegisterPage(action: String) {
        sendEvent("register_page", action, null)
    }

    fun trackFastLogin(action: String) {
        sendEvent("CM_Fast_login", action, null)
    }

    /**
     * When isOpen is true, the event goes to "clipper_app_out" through trackClipperAppOut. When it
     * is false, it goes to "clipper_app_in".
     */
    fun trackClipperApp(action: String, isOpen: Boolean) = if (isOpen)
        trackClipperAppOut(action) else sendEvent("clipper_app_in", action, null)

    /**
     * isOutClip is passed through unchanged as isOpen.
     */
    fun trackClipResult(action: String, isOutClip: Boolean) = trackClipperApp(action, isOutClip)

    fun trackClipperAppOut(action: String) {
        sendEvent("clipper_app_out", action, null)
    }

    fun trackStartClip(clipGuid: String) {
        track {
            // No page or type is set, so only item_guid survives among the fixed pairs. Both clip
            // events share this category and action and differ only by label.
            category = "WebClip"
            action ="ClipAction"
            label = "StartClip"
            solviraGuid = clipGuid
        }
    }

    fun trackCloseClip(clipGuid: String) {
        track {
            category = "WebClip"
            action = "ClipAction"
            label = "CloseClipView"
            solviraGuid = clipGuid
        }
    }

    //Amplify
    fun trackAmplify() {
        track {
            category = "style_spacing"
            action = "spacing_click"
            label = "amplify"
            page = "detail"
            type = "click"
        }
    }

    //Narrow
    fun trackNarrow() {
        track {
            category = "style_spacing"
            action = "spacing_click"
            label = "narrow"
            page = "detail"
            type = "click"
        }
    }

    fun trackFilter(action: String, label: String, type: String?) {
        // With a null type, no pairs are passed, so the map is null rather than holding a null
        // content_type_num.
        if (type == null) {
            sendEvent("filter", action, label)
        } else {
            sendEvent("filter", action, label, "content_type_num" to type)
        }
    }

    fun trackFilterEvent(action: String, label: String, type: String?) = trackFilter(action, label, type)

    // 首页点击
    fun trackHomeEvent(action: String) {
        sendEvent("home", action, null)
    }

    fun trackMine(action: String, label: String = "") {
        // The default label "" is sent as it is, so it looks the same to Tracker as a null label
        // would.
        sendEvent("mine", action, label)
    }

    fun trackMinePage(action: String, label: String = "") {
        // Unlike trackMine, this adds event_type "click" and page "mine" as extras.
        sendEvent("mine", action, label, "event_type" to "click", "page" to "mine")
    }

    fun trackMineClick(action: String, label: String) {
        sendEvent("mine", action, label, "event_type" to "click")
    }

    fun trackDetailPressPop(action: String, vararg extras: Pair<String, String>) =
            sendEvent("detail_press_pop", action, null, *extras)

    //评论
    fun trackDetailCommentPop(action: String, vararg extras: Pair<String, String>) =
            sendEvent("detail_comment_pop", action, null, *extras)

    //详情面板打点
    fun trackDetailPanel(action: String, vararg extras: Pair<String, String>) =
            sendEvent("detail_panel", action, null, *extras)

    //钱包打点
    fun trackPaymentHistory(action: String, label: String = "") {
        sendEvent("payment_history", action, label, "event_type" to "click")
    }

    fun trackDetailButtonbar(action: String, vararg extras: Pair<String, String>) =
            sendEvent("detail_buttonbar", action, null, *extras)

    //编辑note
    fun trackEditNote(action: String, isShowTag: Boolean) =
            sendEvent("editnote", action + "_save", null,
              "edittag" to (if (isShowTag) 1 else 0) . toString())

    /**
     * The key contains a space, so it differs from the "item_guid" key that track uses for the
     * same kind of id.
     */
    fun noteIdPair(solviraGuid: String) = "note ID" to solviraGuid

    //我的gallery打点
    fun trackMyGalleryDetail(action: String, typeNumber: String) {
        track {
            category = "my_gallery_detail"
            this.action = action
            page = "my_gallery_detail"
            // typeNumber goes out as the event_type extra.
            type = typeNumber
        }
    }

    // Detail-page menu clicks carry only the note ID extras, no label.
    fun trackPressMenu(action: String, vararg extras: Pair<String, String>) =
            sendEvent("press_menu", action, null, *extras)

    // label为空时不打点
    fun trackPressMenu(action: String,eventLabel: String,vararg extras: Pair<String, String>) {
        // An empty label means no event is sent. The overload without a label always sends.
        if (eventLabel.isNotEmpty()) {
            sendEvent("press_menu", action, eventLabel, *extras)
        }
    }

    // Home list cards, e.g. the "topcard" yesterday card.
    fun trackCard(action: String, eventType: String) {
        // eventType is the only extra, and it is sent under the event_type key.
        sendEvent("card", action, null, "event_type" to eventType)
    }

    //paywall打点
    fun trackPaywallUpsell(itemGuid: String) {
        // The item guid goes out as the label, with no extras.
        sendEvent("paywall", "saw_upsell", itemGuid)
    }

    fun trackPaywallShow(feature: String, typeNumber: String) {
        // The feature is the action and typeNumber is the label. The click variant below differs
        // only in its event_type.
        sendEvent("paywall", feature, typeNumber, "event_type" to "show")
    }

    fun trackPaywallClick(feature: String, typeNumber: String) {
        sendEvent("paywall", feature, typeNumber, "event_type" to "click")
    }

    //昨日收藏打点数据
    fun trackYesterdayCollect(action: String, itemGuid: String, label: String = "") {
        // Here the action parameter becomes the category and itemGuid becomes the event action.
        // The extra key is "type", not "event_type".
        sendEvent(action, itemGuid, label, "type" to "yesterday_collect")
    }

    //widget 点击统计
    fun trackWidgetClick(action: String, state: String = "") {
        // The action parameter goes out as the label under the fixed category "widget" and action
        // "click".
        sendEvent("widget", "click", action)
    }

    //widget 添加统计
    fun trackWidgetAdd(action: String, state: String = "") {
        // Same shape as the click event, with the action "add".
        sendEvent("widget", "add", action)
    }
}
