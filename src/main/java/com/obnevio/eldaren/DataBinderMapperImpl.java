/*
 * Resolves Android data binding objects for this module's layouts. A layout resource id is first
 * turned into a local number from 1 to 18 through INTERNAL_LAYOUT_ID_LOOKUP. getDataBinder then
 * switches on that number, checks the root view's tag against the expected "layout/<name>_0"
 * string and builds the matching binding class. getLayoutId goes the other way, from such a tag
 * string back to a resource id, and convertBrIdToString turns bindable variable ids into names.
 * Layouts not listed here give null or 0, and collectDependencies returns two further mappers from
 * other packages.
 */
package com.obnevio.eldaren;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps no instance state. All lookup tables are static and are filled once, when this class and
 * its nested holder classes are initialized.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Local numbers for the known layouts, one per entry in INTERNAL_LAYOUT_ID_LOOKUP. They start
     * at 1 because SparseIntArray.get returns 0 for a missing key, so 0 must stay free to mean
     * "not one of these layouts".
     */
    private static final int LAYOUT_ACTIVITYEVERHUBALLCHANNEL = 1;

    private static final int LAYOUT_DIALOGAIPAYWALL = 2;

    private static final int LAYOUT_DIALOGMENTIONLISTLAYOUT = 3;

    private static final int LAYOUT_EVERHUBCHANNEL = 4;

    private static final int LAYOUT_EVERHUBCHANNELITEMLAYOUT = 5;

    private static final int LAYOUT_EVERHUBHOMEPAGE = 6;

    private static final int LAYOUT_FRAGMENTEVERHUBSEARCHAUTHOR = 7;

    private static final int LAYOUT_FRAGMENTEVERHUBSEARCHRESULT = 8;

    private static final int LAYOUT_FRAGMENTSELECTQRCODE = 9;

    private static final int LAYOUT_FRAGMENTSELECTSIGNATURE = 10;

    private static final int LAYOUT_ITEMEVERHUBSEARCHAUTHOR = 11;

    private static final int LAYOUT_LAYOUTACTIVITYPUBLISHSETTING = 12;

    private static final int LAYOUT_LAYOUTACTIVITYSELECTCOLLECTION = 13;

    private static final int LAYOUT_LAYOUTITEMMYCOLLECTION = 14;

    private static final int LAYOUT_LIBRARYFRAGMENTCONTAINER = 15;

    private static final int LAYOUT_LIBRARYFRAGMENTSUGGEST = 16;

    private static final int LAYOUT_LIBRARYTHIRDPARTYDETAIL = 17;

    private static final int LAYOUT_LONGIMAGEFOOTER = 18;

    /**
     * Maps an R.layout resource id to one of the local numbers above. The initial capacity of 18
     * matches the 18 puts in the static block below.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(18);

    static {
        // Runs once at class initialization. A layout that has a case in getDataBinder also needs
        // its put here; without it the lookup returns 0 and getDataBinder returns null for that
        // layout.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_everhub_all_channel, LAYOUT_ACTIVITYEVERHUBALLCHANNEL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_ai_paywall, LAYOUT_DIALOGAIPAYWALL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_mention_list_layout, LAYOUT_DIALOGMENTIONLISTLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.everhub_channel, LAYOUT_EVERHUBCHANNEL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.everhub_channel_item_layout, LAYOUT_EVERHUBCHANNELITEMLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.everhub_homepage, LAYOUT_EVERHUBHOMEPAGE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_everhub_search_author, LAYOUT_FRAGMENTEVERHUBSEARCHAUTHOR);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_everhub_search_result, LAYOUT_FRAGMENTEVERHUBSEARCHRESULT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_select_qrcode, LAYOUT_FRAGMENTSELECTQRCODE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_select_signature, LAYOUT_FRAGMENTSELECTSIGNATURE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_everhub_search_author, LAYOUT_ITEMEVERHUBSEARCHAUTHOR);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_activity_publish_setting, LAYOUT_LAYOUTACTIVITYPUBLISHSETTING);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_activity_select_collection, LAYOUT_LAYOUTACTIVITYSELECTCOLLECTION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_item_my_collection, LAYOUT_LAYOUTITEMMYCOLLECTION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.library_fragment_container, LAYOUT_LIBRARYFRAGMENTCONTAINER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.library_fragment_suggest, LAYOUT_LIBRARYFRAGMENTSUGGEST);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.library_third_party_detail, LAYOUT_LIBRARYTHIRDPARTYDETAIL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.long_image_footer, LAYOUT_LONGIMAGEFOOTER);
    }

    /**
     * Builds the binding for a single root view. Example: for R.layout.everhub_homepage the lookup
     * gives 6, the view's tag must equal "layout/everhub_homepage_0", and an
     * EverhubHomepageBindingImpl is returned; any other tag throws IllegalArgumentException. A
     * layoutId missing from the lookup returns null without reading the view at all.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // A missing key gives 0, which fails the check below and falls through to the final null
        // return.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            // The tag is read only for known layouts. A null tag is an error here and throws
            // RuntimeException instead of returning null, so callers can't treat it as "unknown
            // layout".
            final Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // The lookup can only yield 1 to 18, and every case returns a new binding or throws,
            // so no value here falls out of the switch. The "_0" suffix in each expected tag has
            // to match the keys that getLayoutId reads.
            switch (localizedLayoutId) {
                case  LAYOUT_ACTIVITYEVERHUBALLCHANNEL: {
                    if ("layout/activity_everhub_all_channel_0".equals(tag)) {
                        return new com.obnevio.eldaren.databinding.ActivityEverhubAllChannelBindingImpl(component, view);
                    }
                    // The message is built by AccountLookupUtils.concat from the fixed text and
                    // the received tag, so the log shows the tag that was actually found; the same
                    // pattern repeats in every case below.
                    throw new IllegalArgumentException(androidx.appcompat.view.AccountLookupUtils.concat("The tag for activity_everhub_all_channel is invalid. Received: ", tag));
                }
                case  LAYOUT_DIALOGAIPAYWALL: {
                    if ("layout/dialog_ai_paywall_0".equals(tag)) {
                        return new com.obnevio.eldaren.databinding.DialogAiPaywallBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException(androidx.appcompat.view.AccountLookupUtils.concat("The tag for dialog_ai_paywall is invalid. Received: ", tag));
                }
                case  LAYOUT_DIALOGMENTIONLISTLAYOUT: {
                    if ("layout/dialog_mention_list_layout_0".equals(tag)) {
                        return new com.obnevio.eldaren.databinding.DialogMentionListLayoutBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException(androidx.appcompat.view.AccountLookupUtils.concat("The tag for dialog_mention_list_layout is invalid. Received: ", tag));
                }
                case  LAYOUT_EVERHUBCHANNEL: {
                    if ("layout/everhub_channel_0".equals(tag)) {
                        return new com.obnevio.eldaren.databinding.EverhubChannelBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException(androidx.appcompat.view.AccountLookupUtils.concat("The tag for everhub_channel is invalid. Received: ", tag));
                }
                case  LAYOUT_EVERHUBCHANNELITEMLAYOUT: {
                    if ("layout/everhub_channel_item_layout_0".equals(tag)) {
                        return new com.obnevio.eldaren.databinding.EverhubChannelItemLayoutBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException(androidx.appcompat.view.AccountLookupUtils.concat("The tag for everhub_channel_item_layout is invalid. Received: ", tag));
                }
                case  LAYOUT_EVERHUBHOMEPAGE: {
                    if ("layout/everhub_homepage_0".equals(tag)) {
                        return new com.obnevio.eldaren.databinding.EverhubHomepageBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException(androidx.appcompat.view.AccountLookupUtils.concat("The tag for everhub_homepage is invalid. Received: ", tag));
                }
                case  LAYOUT_FRAGMENTEVERHUBSEARCHAUTHOR: {
                    if ("layout/fragment_everhub_search_author_0".equals(tag)) {
                        return new com.obnevio.eldaren.databinding.FragmentEverhubSearchAuthorBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException(androidx.appcompat.view.AccountLookupUtils.concat("The tag for fragment_everhub_search_author is invalid. Received: ", tag));
                }
                case  LAYOUT_FRAGMENTEVERHUBSEARCHRESULT: {
                    if ("layout/fragment_everhub_search_result_0".equals(tag)) {
                        return new com.obnevio.eldaren.databinding.FragmentEverhubSearchResultBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException(androidx.appcompat.view.AccountLookupUtils.concat("The tag for fragment_everhub_search_result is invalid. Received: ", tag));
                }
                case  LAYOUT_FRAGMENTSELECTQRCODE: {
                    if ("layout/fragment_select_qrcode_0".equals(tag)) {
                        return new com.obnevio.eldaren.databinding.FragmentSelectQrcodeBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException(androidx.appcompat.view.AccountLookupUtils.concat("The tag for fragment_select_qrcode is invalid. Received: ", tag));
                }
                case  LAYOUT_FRAGMENTSELECTSIGNATURE: {
                    if ("layout/fragment_select_signature_0".equals(tag)) {
                        return new com.obnevio.eldaren.databinding.FragmentSelectSignatureBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException(androidx.appcompat.view.AccountLookupUtils.concat("The tag for fragment_select_signature is invalid. Received: ", tag));
                }
                case  LAYOUT_ITEMEVERHUBSEARCHAUTHOR: {
                    if ("layout/item_everhub_search_author_0".equals(tag)) {
                        return new com.obnevio.eldaren.databinding.ItemEverhubSearchAuthorBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException(androidx.appcompat.view.AccountLookupUtils.concat("The tag for item_everhub_search_author is invalid. Received: ", tag));
                }
                case  LAYOUT_LAYOUTACTIVITYPUBLISHSETTING: {
                    if ("layout/layout_activity_publish_setting_0".equals(tag)) {
                        return new com.obnevio.eldaren.databinding.LayoutActivityPublishSettingBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException(androidx.appcompat.view.AccountLookupUtils.concat("The tag for layout_activity_publish_setting is invalid. Received: ", tag));
                }
                case  LAYOUT_LAYOUTACTIVITYSELECTCOLLECTION: {
                    if ("layout/layout_activity_select_collection_0".equals(tag)) {
                        return new com.obnevio.eldaren.databinding.LayoutActivitySelectCollectionBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException(androidx.appcompat.view.AccountLookupUtils.concat("The tag for layout_activity_select_collection is invalid. Received: ", tag));
                }
                case  LAYOUT_LAYOUTITEMMYCOLLECTION: {
                    if ("layout/layout_item_my_collection_0".equals(tag)) {
                        return new com.obnevio.eldaren.databinding.LayoutItemMyCollectionBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException(androidx.appcompat.view.AccountLookupUtils.concat("The tag for layout_item_my_collection is invalid. Received: ", tag));
                }
                case  LAYOUT_LIBRARYFRAGMENTCONTAINER: {
                    if ("layout/library_fragment_container_0".equals(tag)) {
                        return new com.obnevio.eldaren.databinding.LibraryFragmentContainerBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException(androidx.appcompat.view.AccountLookupUtils.concat("The tag for library_fragment_container is invalid. Received: ", tag));
                }
                case  LAYOUT_LIBRARYFRAGMENTSUGGEST: {
                    if ("layout/library_fragment_suggest_0".equals(tag)) {
                        return new com.obnevio.eldaren.databinding.LibraryFragmentSuggestBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException(androidx.appcompat.view.AccountLookupUtils.concat("The tag for library_fragment_suggest is invalid. Received: ", tag));
                }
                case  LAYOUT_LIBRARYTHIRDPARTYDETAIL: {
                    if ("layout/library_third_party_detail_0".equals(tag)) {
                        return new com.obnevio.eldaren.databinding.LibraryThirdPartyDetailBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException(androidx.appcompat.view.AccountLookupUtils.concat("The tag for library_third_party_detail is invalid. Received: ", tag));
                }
                case  LAYOUT_LONGIMAGEFOOTER: {
                    if ("layout/long_image_footer_0".equals(tag)) {
                        return new com.obnevio.eldaren.databinding.LongImageFooterBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException(androidx.appcompat.view.AccountLookupUtils.concat("The tag for long_image_footer is invalid. Received: ", tag));
                }
            }
        }
        // Reached only when the lookup returned 0, that is, for a layoutId not among the 18
        // layouts above.
        return null;
    }

    /**
     * Multi-root variant. A null or empty array returns null, and an unknown layoutId returns
     * null. For a known layoutId the method only checks that views[0] has a tag, since there is no
     * case that builds a binding. As a result, every path ends in either the null return or the
     * RuntimeException.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            // Only the first view's tag is examined; the other elements of the array are never
            // read.
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    /**
     * Reverse lookup from a view tag to its R.layout id. Null or unknown tags give 0. For example,
     * "layout/long_image_footer_0" gives R.layout.long_image_footer, while
     * "layout/long_image_footer" without the suffix gives 0.
     */
    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // The first access to InnerLayoutIdLookup.sKeys is what initializes that holder class, so
        // the tag map is built on the first call and not when this class loads. The null check
        // before unboxing keeps a missing tag from throwing NullPointerException.
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    /**
     * Returns the name for a bindable variable id; for example, 5 gives "viewModel". Ids outside 0
     * to 6 give null, because SparseArray.get returns null for a missing key.
     */
    @Override
    public String convertBrIdToString(int localId) {
        String tmpVal = InnerBrLookup.sKeys.get(localId);
        return tmpVal;
    }

    /**
     * Creates a new list on each call. It holds two other mappers, one from the base adapters
     * library and one from the bindmobile package. The capacity of 2 matches the two adds.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.obnevio.bindmobile.DataBinderMapperImpl());
        return result;
    }

    /**
     * Holder for the id-to-name table of bindable variables, initialized the first time
     * convertBrIdToString reads it. Id 0 is "_all" and ids 1 to 6 are the named variables in the
     * order listed.
     */
    private static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray<String>(7);

        static {
            sKeys.put(0, "_all");
            sKeys.put(1, "container");
            sKeys.put(2, "isEdit");
            sKeys.put(3, "isMyChannel");
            sKeys.put(4, "itemModel");
            sKeys.put(5, "viewModel");
            sKeys.put(6, "vm");
        }
    }

    /**
     * Holder for the tag-to-layout table used by getLayoutId. The first sixteen layouts are passed
     * to MiscUtils.putLayoutKeys in four calls with four layouts each. Each call takes a first
     * layout id, then sKeys, then alternating tag and id values. The last two layouts are put
     * directly.
     */
    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(18);

        static {
            androidx.activity.result.MiscUtils.putLayoutKeys(com.obnevio.eldaren.R.layout.activity_everhub_all_channel, sKeys,
                    "layout/activity_everhub_all_channel_0", com.obnevio.eldaren.R.layout.dialog_ai_paywall, "layout/dialog_ai_paywall_0",
                    com.obnevio.eldaren.R.layout.dialog_mention_list_layout, "layout/dialog_mention_list_layout_0",
                    com.obnevio.eldaren.R.layout.everhub_channel, "layout/everhub_channel_0");
            androidx.activity.result.MiscUtils.putLayoutKeys(com.obnevio.eldaren.R.layout.everhub_channel_item_layout, sKeys,
                    "layout/everhub_channel_item_layout_0", com.obnevio.eldaren.R.layout.everhub_homepage, "layout/everhub_homepage_0",
                    com.obnevio.eldaren.R.layout.fragment_everhub_search_author, "layout/fragment_everhub_search_author_0",
                    com.obnevio.eldaren.R.layout.fragment_everhub_search_result, "layout/fragment_everhub_search_result_0");
            androidx.activity.result.MiscUtils.putLayoutKeys(com.obnevio.eldaren.R.layout.fragment_select_qrcode, sKeys, "layout/fragment_select_qrcode_0",
                    com.obnevio.eldaren.R.layout.fragment_select_signature, "layout/fragment_select_signature_0",
                    com.obnevio.eldaren.R.layout.item_everhub_search_author, "layout/item_everhub_search_author_0",
                    com.obnevio.eldaren.R.layout.layout_activity_publish_setting, "layout/layout_activity_publish_setting_0");
            androidx.activity.result.MiscUtils.putLayoutKeys(com.obnevio.eldaren.R.layout.layout_activity_select_collection, sKeys,
                    "layout/layout_activity_select_collection_0", com.obnevio.eldaren.R.layout.layout_item_my_collection,
                    "layout/layout_item_my_collection_0", com.obnevio.eldaren.R.layout.library_fragment_container,
                    "layout/library_fragment_container_0", com.obnevio.eldaren.R.layout.library_fragment_suggest,
                    "layout/library_fragment_suggest_0");
            // Direct puts use the tag as the key and the layout id as the value, which is the
            // direction getLayoutId reads. Each key must match, character for character, the tag
            // that getDataBinder checks for the same layout.
            sKeys.put("layout/library_third_party_detail_0", com.obnevio.eldaren.R.layout.library_third_party_detail);
            sKeys.put("layout/long_image_footer_0", com.obnevio.eldaren.R.layout.long_image_footer);
        }
    }
}
