package com.evernote.util;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import logging.TaggedLogger;
import text2.LayoutUtils;

/**
 * Collects shared content Uris and mime types from incoming intents.
 */
public class ShareUriExtractor {
    protected static final TaggedLogger LOG = TaggedLogger.forName(ShareUriExtractor.class.getSimpleName());

    public static final int NO_FLAGS = 0;

    /**
     * ShareItems represents all the relevant bits from an incoming
     * Intent for one of potentially many attachments within the Intent.
     */
    public static class ShareItem {
        public Uri uri;
        public String mimeType;
    }

    /**
     * Helper function to create a single ShareItem for the given Uri if it is not null.
     * The mime type is resolved from the given mimeType, the Uri and the context.
     *
     * @param ctx      a context
     * @param list     a list of ShareItems to use (and add to)
     * @param mimeType an optional mimeType, if the caller is unsure, a null value should be passed
     * @param uri      the Uri to wrap into a ShareItem
     */
    private static void appendUri(final Context ctx, final List<ShareItem> list, final String mimeType, final Uri uri) {
        // A null uri, context or list is skipped silently, adding nothing.
        if (uri == null || ctx == null || list == null) {
            return;
        }

        LOG.infoWithThrowable("****** getUriAndMimes(): Intent received to share uri: " + uri, null);

        ShareItem item = new ShareItem();
        item.uri = uri;

        if (item.mimeType == null) {
            item.mimeType = Evernote.getAppContext().getContentResolver().getType(item.uri);
        }

        // The final type comes from resolving the given mimeType, which may be null, against the
        // uri.
        item.mimeType = MimeTypes.resolveWildcardType(mimeType, uri, ctx);
        list.add(item);
    }

    /**
     * Shortcut to grab Parcelables directly from an Intent instance.
     *
     * @param intent        the incoming Intent to search in
     * @param key           the key to identify the field with
     * @param defaultObject a default value to fall back to
     * @param <T>           type of the Parcelable
     * @return the parsed data or a default value
     */
    @NonNull
    public static <T extends Parcelable> T getParcelableFromIntent(final Intent intent, final String key,
            @NonNull final T defaultObject) {
        // An intent without extras yields the default object.
        final Bundle extras = intent.getExtras();
        return extras != null ? getParcelableFromBundle(extras, key, defaultObject) : defaultObject;
    }

    /**
     * Shortcut to grab Parcelables directly from a Bundle instance.
     *
     * @param bundle        the incoming Bundle to search in
     * @param key           the key to identify the field with
     * @param defaultObject a default value to fall back to
     * @param <T>           type of the Parcelable
     * @return the parsed data or a default value
     */
    @NonNull
    public static <T extends Parcelable> T getParcelableFromBundle(final Bundle bundle, final String key,
            @NonNull final T defaultObject) {
        final T parcelable = (T) bundle.getParcelable(key);
        // If both the stored value and defaultObject are null, requireNonNull throws.
        return parcelable != null ? parcelable : Objects.requireNonNull(defaultObject);
    }

    /**
     * Extracts the incoming content Uris from the given Intent together with their mime types.
     * <p>
     * The returned list might contain several file uris, but it might also be empty
     * if the shared object does not contain any file(s).
     *
     * @param intent the incoming intent to extract
     * @return a list of {@link ShareItem}s
     */
    public static List<ShareItem> getShareItems(final Intent intent) {
        final Context ctx = Evernote.getAppContext();
        final List<ShareItem> list = new ArrayList<>();

        // This branch runs only when EXTRA_LOCAL_ONLY holds a non-empty string list, and it
        // returns without trying any other source.
        if (intent != null && !CollectionUtils.isCollectionEmpty(intent.getStringArrayListExtra(Intent.EXTRA_LOCAL_ONLY))) {
            final Context appCtx = Evernote.getAppContext();
            list.clear();
            if (appCtx != null) {
                final String action = intent.getAction();

                // The custom create-note action is accepted in the same way as
                // ACTION_SEND_MULTIPLE.
                if (intent.hasExtra(Intent.EXTRA_STREAM) && (Intent.ACTION_SEND_MULTIPLE.equals(action) || "com.obnevio.action.CREATE_NEW_NOTE".equals(action))) {
                    List<Uri> uriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                    if (uriList == null) {
                        uriList = new ArrayList<>();
                    }
                    final String attachmentMimeType = intent.getStringExtra("ATTACHMENT_MIME");

                    for (Uri uri : uriList) {
                        final ShareItem share = new ShareItem();
                        share.uri = uri;

                        // An explicit ATTACHMENT_MIME extra applies the same type to every uri.
                        if (StringUtils.isEmptyText(attachmentMimeType)) {
                            // no attachment mime type given, resolve it from the intent
                            share.mimeType = MimeTypes.resolveMimeType(null, intent.getType(), uri, appCtx);
                        } else {
                            share.mimeType = attachmentMimeType;
                        }

                        list.add(share);
                    }
                }
            }

            return list;
        }

        // try to use the ClipData Uris first
        if (intent != null && ctx != null) {
            final ClipData clipData = intent.getClipData();
            if (clipData != null && clipData.getItemCount() > 0) {
                LOG.debugWithThrowable(LayoutUtils.newBuilder("appendUrisFromClipData(): Extracted clip data with item count:").append(clipData.getItemCount()).toString(), null);

                final ClipDescription description = clipData.getDescription();
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    final ShareItem item = new ShareItem();
                    final ClipData.Item clipItem = clipData.getItemAt(i);
                    item.uri = clipItem.getUri();
                    item.mimeType = MimeTypes.resolveMimeType(item.mimeType, intent.getType(), item.uri, ctx);
                    // The description's type at the same index is used only when resolution gave
                    // nothing and that index exists.
                    if (TextUtils.isEmpty(item.mimeType) && description != null && i < description.getMimeTypeCount()) {
                        item.mimeType = description.getMimeType(i);
                    }

                    list.add(item);
                }
            }
        }

        // then the stream list of a multiple share
        if (list.isEmpty() && intent != null && ctx != null) {
            final String action = intent.getAction();
            if (intent.hasExtra(Intent.EXTRA_STREAM) && (Intent.ACTION_SEND_MULTIPLE.equals(action) || "com.obnevio.action.CREATE_NEW_NOTE".equals(action))) {

                final List<Uri> uriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

                // A stream extra that isn't a Uri list yields null here and adds nothing.
                if (uriList != null) {
                    for (Uri uri : uriList) {
                        final ShareItem share = new ShareItem();
                        share.uri = uri;

                        // resolve the mime type from the intent
                        share.mimeType = MimeTypes.resolveMimeType(null, intent.getType(), uri, ctx);

                        list.add(share);
                    }
                }
            }
        }

        if (list.isEmpty()) {
            LOG.infoWithThrowable("****** getUriAndMimes(): No files attached from lists.", null);

            // fall back to the intent's data uri
            if (intent != null) {
                // The intent's type is passed as the hint for the data uri.
                appendUri(ctx, list, intent.getType(), intent.getData());
            }
        }

        // last resort: the single EXTRA_STREAM of an ACTION_SEND intent
        if (list.isEmpty()) {
            LOG.infoWithThrowable("****** getUriAndMimes(): Intent.getData() is null, extracting from stream.", null);
            if (intent != null && ctx != null) {
                Uri uri = null;

                // Only ACTION_SEND reads a single stream Uri; for other actions a null uri is
                // passed and appendUri adds nothing.
                if (Intent.ACTION_SEND.equals(intent.getAction())) {
                    uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                }
                appendUri(ctx, list, intent.getType(), uri);
            }
        }
        return list;
    }

    /**
     * @param intent the intent to extract the class for
     * @param clazz  the clazz to compare with the class property of the intent
     * @return <code>true</code> if the underlying class property of the <code>intent</code> param is equal to the given
     * <code>clazz</code> param
     */
    public static boolean isIntentForClass(Intent intent, Class clazz) {
        // A null intent, or one with no explicit component, never matches.
        if (intent == null) {
            LOG.warnWithThrowable("isIntentClassEqualToClass - the intent param is null; returning false",
                    null);
            return false;
        }

        ComponentName comp = intent.getComponent();
        if (comp == null) {
            LOG.warnWithThrowable("isIntentClassEqualToClass - intent.getComponent() returned " +
                    "null; returning false", null);
            return false;
        }
        // Compares fully qualified class names.
        return TextUtils.equals(comp.getClassName(), clazz.getName());
    }
}
