/*
 * Represents a resource attached to a note draft, identified by a Uri, and fills in the metadata
 * the editor displays: type, MIME, file name, byte length, a size or duration text, and image
 * dimensions. The main constructors set their fields and then call loadMetadata. That method reads
 * a content provider, the account's provider or the local file, then applies per-type defaults
 * through a switch whose cases fall through. getBitmapOfSize decodes one bitmap and caches it,
 * keyed by the last requested size; getThumbnail, getFittedBitmap and getCachedThumbnail all share
 * that cache. toJsonObject and toMap turn the metadata into editor payloads, and writeToParcel
 * must write fields in the exact order the Parcel constructor reads them.
 */
package com.evernote.note.composer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.evernote.Evernote;
import com.evernote.android.edam.EdamUrls;
import com.evernote.android.multishotcamera.magic.image.MagicImageFileHelper;
import com.evernote.audio.record.bean.RecordMark;
import com.evernote.client.AbstractAccount;
import com.evernote.database.type.Resource;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.DraftResourceUtils;
import com.evernote.publicinterface.contract.InkUris;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.util.BitmapFileUtil;
import com.evernote.util.FileNameUtils;
import com.evernote.util.JsonBuilder;
import com.evernote.util.MimeTypes;
import com.evernote.util.ResourceHashUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obnevio.eldaren.R;
import logging.TaggedLogger;
import locking.ResourceLocker;
import imaging.ImageDecoder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Attachment extends DraftResource
{
    /**
     * Values for mType. TYPE_UNKNOWN (0) tells loadMetadata and the draft-copy constructor to
     * derive the type from the MIME type through resolveType.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_NEW_IMAGE = 1;
    public static final int TYPE_NEW_VOICE = 2;
    public static final int TYPE_NEW_VIDEO = 3;
    public static final int TYPE_IMAGE = 4;
    public static final int TYPE_VIDEO = 5;
    public static final int TYPE_AUDIO = 6;
    public static final int TYPE_FILE = 7;
    public static final int TYPE_NEW_SKITCH = 8;
    public static final int TYPE_NEW_POST_IT = 9;
    public static final int TYPE_DOCUMENT = 10;
    public static final int TYPE_INK = 11;
    public static final int TYPE_ARCHIVE = 12;
    public static final int TYPE_MINDMAP_IMAGE = 13;

    protected static final TaggedLogger LOG = TaggedLogger.forName("Attachment");
    /**
     * Read once from a dimension resource when the class loads, so the application context must
     * already exist the first time this class is touched.
     */
    private static final int BITMAP_WIDTH = (int) Evernote.getAppContext().getResources().getDimension(R.dimen.note_editor_attachment_width);
    private static final int BITMAP_HEIGHT = (int) Evernote.getAppContext().getResources().getDimension(R.dimen.note_editor_attachment_height);
    private static final int[] INVERSE_ORIENTATIONS = new int[] { 0, 0, 0, 180, 0, 0, 90, 0, 270, 0 };
    /**
     * Rebuilds instances through the protected Parcel constructor, which reads fields back in the
     * order writeToParcel wrote them.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Object createFromParcel(Parcel src) {
            return new Attachment(src);
        }

        public Object[] newArray(int size) {
            return new Attachment[size];
        }
    };

    /**
     * Holds the application context after unparceling, because a Context cannot be written to a
     * Parcel.
     */
    private Context mContext;
    /**
     * Cached bitmap from getBitmapOfSize. It is reused only while the requested size equals
     * mLastBitmapWidth and mLastBitmapHeight.
     */
    private Bitmap mBitmap;
    private int mLastBitmapWidth;
    private int mLastBitmapHeight;
    /**
     * Set by loadMetadata and written to the Parcel. For video types it decides whether
     * getBitmapOfSize tries to decode a real frame or goes straight to the placeholder icon.
     */
    private boolean mbIsSupportedUri = false;
    private String mEnml;

    /**
     * Passed to the image decoder as the rotation to apply when building thumbnails.
     */
    private int mCorrectiveRotation;

    public List<String> threadList = Collections.emptyList();
    public boolean canAddThread = false;

    public int mType;                  // for fast identification (i.e. icon image)

    /**
     * Holds different things at different stages: a raw size string or a duration in milliseconds
     * during loadMetadata, friendly text afterwards, and the file path in the draft-copy
     * constructor.
     */
    public String mMetaInfo;           // information we want to show the user, e.g. a friendly size or duration

    /**
     * Audio record marks. When non-empty, they are serialized as text/time pairs under "mark".
     */
    private List<RecordMark> mark;
    private boolean mProcessed = true;

    /**
     * UPLOADED is the value toJsonObject always writes as "uploadstate".
     */
    public static final String UPLOADING = "uploading";
    public static final String UPLOADED = "uploaded";


    /**
     * Query projections for loadMetadata. FILE_COLUMNS is for account-provider resource uris, and
     * the other arrays are for media-store uris. Columns are later looked up by name with
     * getColumnIndex, not by position, so repeating "filename" is harmless.
     */
    private static final class AttachmentColumns {

        protected static final String[] FILE_COLUMNS
                = new String[]{"filename", "filename", "length", "mime", "filename", "width", "height"};
        @SuppressLint("InlinedApi")
        protected static final String[] IMAGE_COLUMNS
                = new String[]{"title", "_display_name", "_size", "mime_type", "_data", "width", "height"};
        protected static final String[] AUDIO_COLUMNS
                = new String[]{"title", "_display_name", "_size", "mime_type", "_data"};
        protected static final String[] VIDEO_COLUMNS
                = new String[]{"title", "_display_name", "_size", "mime_type", "_data"};
    }

    /**
     * Type 0 and length -1 mean "unknown", so loadMetadata resolves both from the MIME type and
     * the Uri.
     */
    public Attachment(Context context, Uri uri, String strMime) throws IOException
    {
        this(context, uri, 0, null, strMime, -1, null, null);
    }

    public Attachment(Context context, Uri uri, int type, String fileName, String mime, long length, String metaInfo, byte[] salt) throws IOException
    {
        this(context, uri, type, fileName, mime, length, metaInfo, salt, null);
    }

    public Attachment(Context context, Uri uri, int type, String fileName, String mime, long length, String metaInfo, byte[] salt, String enml) throws IOException
    {
        // Every field loadMetadata reads (context, type, name, length, meta info) is assigned
        // before it runs. Calling it earlier would see null or default values.
        super(uri, salt, mime);

        mType = type;
        mFileName = fileName;
        mMetaInfo = metaInfo;
        mLength = length;
        mContext = context;
        mEnml = enml;
        loadMetadata();
    }

    // copy constructor
    public Attachment(Context context, DraftResource other, int type, String fileName, String mime, long length, String metaInfo) throws IOException
    {
        // mMetaInfo is cleared so that loadMetadata rebuilds the size text for the new length
        // instead of keeping the source's text. mEnml is not copied and stays null.
        super(other);

        mMime = mime;
        mType = type;
        mFileName = fileName;
        mMetaInfo = null;
        mLength = length;
        mContext = context;
        loadMetadata();
    }

    protected Attachment(Parcel src)
    {
        super(src);

        // The Parcel carries no Context, so the application context is used. loadMetadata is not
        // called here, so every value comes from the Parcel.
        mContext = Evernote.getAppContext();// For unparceling.

        // A leading flag of 1 means a meta info string follows. Any other value leaves mMetaInfo
        // null, matching writeToParcel.
        if (src.readInt() == 1) {           // mMetaInfo
            mMetaInfo = src.readString();
        }
        mType = src.readInt();              // mType

        mbIsSupportedUri = src.readInt() > 0;

        mEnml = src.readString();
    }

    /**
     * The checks run in priority order and the first match wins: an ink signature beats any MIME
     * type, and an empty MIME type gives TYPE_FILE. For example, "application/vnd.ms-excel"
     * contains "ms-excel" and yields TYPE_DOCUMENT, while "image/png" yields TYPE_IMAGE. Anything
     * unmatched also falls back to TYPE_FILE.
     */
    private int resolveType()
    {
        if (mInkSignature != null) {
            return TYPE_INK;
        }
        else if (TextUtils.isEmpty(mMime)) {
            return TYPE_FILE;
        }
        else if (mMime.startsWith("image/")) {
            return TYPE_IMAGE;
        } else if (mMime.startsWith("audio/")) {
            return TYPE_AUDIO;
        } else if (mMime.startsWith("video/")) {
            return TYPE_VIDEO;
        } else if (mMime.contains("pdf") ||
                mMime.contains("ms-excel") ||
                mMime.contains("ms-powerpoint") ||
                mMime.contains("ms-project") ||
                mMime.contains("msword") ||
                mMime.contains("text/plain") ||
                mMime.contains("text/richtext")) {
            return TYPE_DOCUMENT;
        } else if (MimeTypes.isArchive(mMime)) {
            return TYPE_ARCHIVE;
        }

        return TYPE_FILE;
    }

    /**
     * Decodes only the image header into BitmapFactory.Options, giving outWidth, outHeight and
     * outMimeType. For a note resource Uri with a known note guid, the note is locked around the
     * read, and the finally block unlocks it even when decoding throws.
     */
    private BitmapFactory.Options getImageOptions() throws IOException
    {
        final String noteGuid = mNoteGuid;
        if (ScreenUtils.isResourceUri(getUri()) && noteGuid != null) {
            // keep the note's resource locked while it is read
            try {
                ResourceLocker.getInstance().lock(noteGuid);
                return ImageDecoder.decodeBounds(mContext, getUri());
            } finally {
                ResourceLocker.getInstance().unlock(noteGuid);
            }
        } else {
            return ImageDecoder.decodeBounds(mContext, getUri());
        }
    }

    private void loadMetadata() throws IOException
    {
        // in case of an invalid resource reference, e.g. a missing thumbnail resource
        if (getUri() == null || getUri().toString().equals("null")) {
            setUri(null);
            return;
        }

        Cursor c = null;

        // The MIME type must be known before resolveType runs, because the type is derived from
        // it.
        if (TextUtils.isEmpty(mMime)) {
            mMime = MimeTypes.getMimeType(getUri(), mContext);
        }

        if (mType == 0) {
            mType = resolveType();
        }

        // Calculate the resource hash if needed when we don't have the hash
        if (mResourceHash == null) {
            String noteGuid = mNoteGuid;
            if (noteGuid != null) {
                mResourceHash = ResourceHashUtils.computeHash(noteGuid, Evernote.getAppContext(), getUri());
            } else {
                mResourceHash = BitmapFileUtil.computeHash(Evernote.getAppContext(), getUri());
            }
        }

        // Resource Uris are always queryable. Other Uris must match the attachment's kind, and
        // video also accepts file Uris. File, document and archive types leave this false, so they
        // skip the query block and get their metadata in the switch below.
        boolean isSupportedUri = false;

        if (ScreenUtils.isResourceUri(getUri())) {
            isSupportedUri = true;
        } else {
            switch (mType) {

                case TYPE_NEW_VOICE:
                case TYPE_AUDIO:
                    isSupportedUri = ScreenUtils.isAudioUri(getUri());
                    break;

                case TYPE_NEW_VIDEO:
                case TYPE_VIDEO:
                    isSupportedUri = ScreenUtils.isVideoUri(getUri()) || ScreenUtils.isFileUri(getUri());

                    break;

                case TYPE_NEW_IMAGE:
                case TYPE_NEW_SKITCH:
                case TYPE_NEW_POST_IT:
                case TYPE_INK:
                case TYPE_IMAGE:
                case TYPE_MINDMAP_IMAGE:
                    isSupportedUri = ScreenUtils.isImageUri(getUri());
                    break;

                default:
                    break;

            }
        }

        // The assignment stores the result in mbIsSupportedUri and tests it in one step.
        if (mbIsSupportedUri = isSupportedUri) {
            String projection[];
            if (ScreenUtils.isResourceUri(getUri())) {
                projection = AttachmentColumns.FILE_COLUMNS;
            } else {
                switch (mType) {
                    case TYPE_INK:
                    case TYPE_NEW_IMAGE:
                    case TYPE_NEW_SKITCH:
                    case TYPE_NEW_POST_IT:
                    case TYPE_IMAGE:
                    case TYPE_MINDMAP_IMAGE:
                        projection = AttachmentColumns.IMAGE_COLUMNS;
                        break;

                    case TYPE_NEW_VOICE:
                    case TYPE_AUDIO:
                        projection = AttachmentColumns.AUDIO_COLUMNS;
                        break;
                    case TYPE_NEW_VIDEO:
                    case TYPE_VIDEO:
                        projection = AttachmentColumns.VIDEO_COLUMNS;
                        break;
                    default:
                        projection = null;
                        break;
                }
            }

            try {
                // These column names must match the chosen projection. The account provider
                // exposes filename, mime and length, while media-store Uris use _display_name,
                // title, mime_type and _size.
                String mimeType, displayName, title, size;
                if (ScreenUtils.isResourceUri(getUri())) {
                    mimeType = "mime";
                    displayName = "filename";
                    title = "filename";
                    size = "length";
                } else {
                    mimeType = "mime_type";
                    size = "_size";
                    displayName = "_display_name";
                    title = "title";
                }

                // Resource Uris are queried through the account's provider factory. Without an
                // account the cursor stays null, and the code falls into the local-file branch
                // below.
                if (ScreenUtils.isResourceUri(getUri())) {
                    AbstractAccount account = mAccount;
                    c = account == null ? null : account
                            .getProviderFactory()
                            .query(getUri(), projection, null, null, null);
                } else {
                    c = mContext.getContentResolver().query(getUri(), projection, null, null, null);
                }

                if (c != null) {
                    if (c.moveToFirst() && c.getCount() > 0) {
                        // The name is filled only when the caller gave none. The display name is
                        // tried first, and the title is used when that is empty too.
                        if (TextUtils.isEmpty(mFileName) && TextUtils.isEmpty(mFileName = c.getString(c.getColumnIndex(displayName)))) {
                            mFileName = c.getString(c.getColumnIndex(title));
                        }
                        String mimeTypeCursor = c.getString(c.getColumnIndex(mimeType));
                        if (!TextUtils.isEmpty(mimeTypeCursor)) {
                            mMime = MimeTypes.normalizeMimeType(mimeTypeCursor);
                        }
                        // The size column is stored briefly in mMetaInfo and parsed. For "2048",
                        // mLength becomes 2048 and the text is then replaced by the friendly size.
                        // A null or non-numeric value throws, and the catch below leaves width and
                        // height unread.
                        mLength = Long.parseLong(mMetaInfo = c.getString(c.getColumnIndex(size)));
                        // Width and height columns exist only in IMAGE_COLUMNS and FILE_COLUMNS,
                        // and are read only for the types isImageType accepts.
                        if (isImageType()) {
                            mWidth = c.getInt(c.getColumnIndex("width"));
                            mHeight = c.getInt(c.getColumnIndex("height"));
                        }
                        String friendlySize = ScreenUtils.getFriendlySize(mLength);
                        if (friendlySize != null) {
                            mMetaInfo = friendlySize;
                        }
                    }
                } else {

                    // Without a cursor, the Uri path is treated as a local file. For
                    // "/sdcard/a/photo.jpg" the name becomes "photo.jpg", the MIME type comes from
                    // the "jpg" extension, and the length comes from the file, which java.io.File
                    // reports as 0 when the file is missing.
                    File f = new File(mUri.getPath());

                    if (TextUtils.isEmpty(mFileName)) {
                        mFileName = f.getName();
                    }

                    if (TextUtils.isEmpty(mMime)) {
                        mMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(mUri.getPath()));
                    }

                    if (mLength < 0) {
                        mLength = f.length();
                    }

                    // Here the meta info is the raw byte count as text, not the friendly size used
                    // in the cursor branch.
                    if (TextUtils.isEmpty(mMetaInfo)) {
                        mMetaInfo = Long.toString(mLength);
                    }

                    // Decodes only the bounds, so no pixel memory is allocated just to learn the
                    // dimensions.
                    if (isImageType()) {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(new File(mUri.getPath()).getAbsolutePath(), opts);
                        mWidth = opts.outWidth;
                        mHeight = opts.outHeight;
                    }
                }
            } catch (Exception ex) {
                LOG.errorWithThrowable("Attachment()::exception=", ex);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        // special handling depending on the attachment type
        boolean needsFileName = TextUtils.isEmpty(mFileName);
        switch (mType) {

            case TYPE_INK:
                if (needsFileName) {
                    needsFileName = false;
                    mFileName = mContext.getResources().getString(R.string.handwriting);
                }
            case Attachment.TYPE_NEW_SKITCH:
                if (needsFileName) {
                    mFileName = mContext.getResources().getString(R.string.skitch);
                    needsFileName = false;
                }
            case Attachment.TYPE_NEW_POST_IT:
                if (needsFileName) {
                    mFileName = mContext.getResources().getString(R.string.post_it);
                    needsFileName = false;
                }
            case Attachment.TYPE_NEW_IMAGE:
            case Attachment.TYPE_IMAGE:
            case Attachment.TYPE_MINDMAP_IMAGE: {
                // images are special, get width/height for display
                BitmapFactory.Options opts = null;
                if (MimeTypes.isWildcardType(mMime)) {
                    try {
                        opts = getImageOptions();
                        mMime = MimeTypes.refineWildcardType(mMime, opts.outMimeType);
                    } catch (Exception ex) {
                        Attachment.LOG.errorWithThrowable("exception while reading mime type", ex);
                    }
                }
                // A width of 0 means neither the cursor nor the file decode supplied dimensions.
                if (mWidth == 0) {
                    try {
                        if (opts == null) {
                            opts = getImageOptions();
                        }
                        if (opts != null) {
                            mWidth = opts.outWidth;
                            mHeight = opts.outHeight;
                        }
                    } catch (Exception ex) {
                        Attachment.LOG.errorWithThrowable("exception while reading width/height", ex);
                    }
                }
                if (needsFileName) {
                    mFileName = mContext.getResources().getString(R.string.picture);
                }
                try {
                    // -1 marks an unknown length. Any other value, including 0, is kept.
                    if (mLength == -1) {
                        mLength = BitmapFileUtil.getLength(mContext, getUri());
                    }
                } catch (Exception ex) {
                    Attachment.LOG.errorWithThrowable("exception while open file: ", ex);
                }

                try {
                    if (TextUtils.isEmpty(mMetaInfo)) {
                        mMetaInfo = ScreenUtils.getFriendlySize(mLength);
                    }
                } catch (Exception ex) {
                    Attachment.LOG.errorWithThrowable("exception while getFriendlySize: ", ex);
                }
                break;
            }

            // Audio falls through into the video case. needsFileName is cleared here so the video
            // branch does not rename the clip, but the length and meta info handling below also
            // applies to audio.
            case Attachment.TYPE_AUDIO:
            case Attachment.TYPE_NEW_VOICE:
                if (needsFileName) {
                    // if we're dealing with a file, try to extract the file name from the path.
                    // else, set the filename to the string "audio_clip"
                    if (getUri().getScheme().toLowerCase().equals("file")) {
                        mFileName = FileNameUtils.getFileName(getUri().getPath());
                    }

                    if (TextUtils.isEmpty(mFileName)) {
                        mFileName = mContext.getResources().getString(R.string.audio_clip);
                    }
                    needsFileName = false;
                }

            case Attachment.TYPE_VIDEO:
            case Attachment.TYPE_NEW_VIDEO:
                if (needsFileName) {
                    // if we're dealing with a file, try to extract the file name from the path.
                    // else, set the filename to the string "video_clip"
                    if (getUri().getScheme().toLowerCase().equals("file")) {
                        mFileName = FileNameUtils.getFileName(getUri().getPath());
                    }
                    if (TextUtils.isEmpty(mFileName)) {
                        mFileName = mContext.getResources().getString(R.string.video_clip);
                    }
                }

                if (mLength == -1) {
                    mLength = BitmapFileUtil.getLength(mContext, getUri());
                }

                // Non-empty meta info is read as a duration in milliseconds and turned into whole
                // units with integer division. For example, 42000 gives "42 Secs", 95000 gives "1
                // Mins", and 7200000 gives "2 Hrs". Text that is not an integer throws, and the
                // catch leaves it unchanged.
                if (!TextUtils.isEmpty(mMetaInfo)) {
                    try {

                        int dur = Integer.parseInt(mMetaInfo);

                        int value;
                        String units;
                        if (dur < 60000) {
                            value = (dur / 1000);
                            units = " Secs";
                        } else if (dur < 3600000) {
                            value = (dur / 60000);
                            units = " Mins";
                        } else {
                            value = (dur / 3600000);
                            units = " Hrs";
                        }

                        mMetaInfo = (value + units);

                    } catch (Exception ex) {
                        // length set as default
                    }
                } else {
                    // With no meta info, the friendly byte size is shown instead of a duration.
                    mMetaInfo = ScreenUtils.getFriendlySize(mLength);
                }
                break;


            case Attachment.TYPE_FILE:
            case Attachment.TYPE_DOCUMENT:
            case Attachment.TYPE_ARCHIVE:
                // The provider is asked for a name only when none is set, the Uri is not a file
                // Uri, and the MIME type is not ink. Result columns 0 and 1 follow the order of
                // lookup: display name, then size.
                if (needsFileName && !getUri().getScheme().toLowerCase().equals("file") && !TextUtils.equals(mMime, "application/vnd.evernote.ink")) {
                    Cursor cur = null;
                    String lookup[] = {"_display_name", "_size"};
                    try {
                        if (ScreenUtils.isResourceUri(getUri())) {
                            AbstractAccount account = mAccount;
                            cur = account == null ? null : account
                                    .getProviderFactory()
                                    .query(getUri(), lookup, null, null, null);
                        } else {
                            cur = mContext.getContentResolver().query(getUri(), lookup, null, null, null);
                        }

                        if (cur != null && cur.moveToFirst() && cur.getCount() > 0) {
                            mFileName = cur.getString(0);
                            if (!TextUtils.isEmpty(mFileName)) {
                                needsFileName = false;
                            }

                            // A null or non-numeric size throws, and the catch below logs it.
                            // mMetaInfo may then hold the raw column text.
                            mLength = Long.parseLong(mMetaInfo = cur.getString(1));
                            String friendlySize = ScreenUtils.getFriendlySize(mLength);
                            if (friendlySize != null) {
                                mMetaInfo = friendlySize;
                            }
                        }
                    } catch (Exception ex) {
                        LOG.errorWithThrowable("Attachment()::exception=" + ex.toString(), ex);
                    } finally {
                        if (cur != null) {
                            cur.close();
                        }
                    }
                }

                // Falls back to the last part of the Uri string, URL-decoded as UTF-8, so
                // "My%20Doc.pdf" becomes "My Doc.pdf". An empty result uses the generic file
                // string.
                if (needsFileName) {

                    mFileName = FileNameUtils.getFileName(getUri().toString());

                    if (TextUtils.isEmpty(mFileName)) {
                        mFileName = mContext.getResources().getString(R.string.file);
                    } else {
                        try {
                            mFileName = URLDecoder.decode(mFileName, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            LOG.errorWithThrowable("Attachment()::implementation error -- passed invalid encoding", null);
                        }
                    }
                }

                if (mLength == -1) {
                    mLength = BitmapFileUtil.getLength(mContext, getUri());
                }

                if (TextUtils.isEmpty(mMetaInfo)) {
                    mMetaInfo = ScreenUtils.getFriendlySize(mLength);
                }
                break;
        }

        // A name without an extension gets one derived from the MIME type. When no extension is
        // known, the whole MIME string is appended, so "data" with "application/x-foo" becomes
        // "data.application/x-foo".
        if (!TextUtils.isEmpty(mMime) && TextUtils.isEmpty(FileNameUtils.getExtension(mFileName))) {
            String mimeExt = MimeTypes.getExtensionForMimeType(mMime) == null ? mMime : MimeTypes.getExtensionForMimeType(mMime);
            mFileName += "." + mimeExt;
        }

        LOG.debugWithThrowable("Attachment()::mFileName=" + mFileName + " mMetaInfo=" + mMetaInfo, null);
    }

    public Bitmap getThumbnail()
    {
        // Passes BITMAP_WIDTH as both dimensions, so the thumbnail request is square.
        return getBitmapOfSize(BITMAP_WIDTH, BITMAP_WIDTH);
    }

    /**
     * Synchronized because mBitmap and the size key are read and written together. The size is
     * recorded before decoding, but a cache hit also requires a non-null bitmap, so a failed
     * decode is retried on the next call.
     */
    public synchronized Bitmap getBitmapOfSize(int width, int height)
    {
        // size of bitmap unchanged
        if (mBitmap != null && mLastBitmapWidth == width && mLastBitmapHeight == height) {
            return mBitmap;
        } else {
            try {
                mLastBitmapWidth = width;
                mLastBitmapHeight = height;
                int sampleSize;
                // The sample size only affects video frames. For example, a 600x400 request gives
                // 2, and 500x500 gives 1.
                if (width > 500 || height > 500) {
                    sampleSize = 2;
                } else {
                    sampleSize = 1;
                }

                switch (mType) {
                    case TYPE_INK:
                    case TYPE_NEW_IMAGE:
                    case TYPE_NEW_SKITCH:
                    case TYPE_NEW_POST_IT:
                    case TYPE_IMAGE:
                    case TYPE_MINDMAP_IMAGE: {
                        final String noteGuid = mNoteGuid;
                        if (ScreenUtils.isResourceUri(getUri()) && noteGuid != null) {

                            // keep the note's resource locked while it is read
                            try {
                                ResourceLocker.getInstance().lock(noteGuid);
                                // The decoder gets the stored intrinsic size and the corrective
                                // rotation along with the target size. The note lock is released
                                // in finally even if decoding throws.
                                mBitmap = ImageDecoder.getInstance().decodeThumbnail(mContext, getUri(), width, height, mWidth, mHeight, mCorrectiveRotation);
                            } finally {
                                ResourceLocker.getInstance().unlock(noteGuid);

                            }
                        } else {
                            mBitmap = ImageDecoder.getInstance().decodeThumbnail(mContext, getUri(), width, height, mWidth, mHeight, mCorrectiveRotation);
                        }
                        if (mBitmap == null) {
                            LOG.infoWithThrowable("getBitmap()::Bitmap was null", null);
                            // Images that cannot be decoded show a generic picture icon, so
                            // callers of this branch get a non-null bitmap unless loading the icon
                            // itself fails.
                            mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_thumb_picture);
                        }
                        break;
                    }
                    case TYPE_NEW_VOICE:
                    case TYPE_AUDIO:
                        mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_attachment_audio);
                        break;
                    case TYPE_NEW_VIDEO:
                    case TYPE_VIDEO: {
                        final String noteGuid = mNoteGuid;

                        // Frames are decoded only from Uris that loadMetadata accepted. Otherwise
                        // the video placeholder icon is used.
                        if (mbIsSupportedUri) {
                            if (ScreenUtils.isResourceUri(getUri()) && noteGuid != null) {
                                try {// keep the note's resource locked while it is read
                                    ResourceLocker.getInstance().lock(noteGuid);
                                    mBitmap = ImageDecoder.getInstance().decodeVideoThumbnail(mAccount, mContext, getUri(), sampleSize, width, height);
                                } finally {
                                    ResourceLocker.getInstance().unlock(noteGuid);
                                }
                            } else {
                                mBitmap = ImageDecoder.getInstance().decodeVideoThumbnail(mAccount, mContext, getUri(), sampleSize, width, height);
                            }
                        }
                        if (mBitmap == null) {
                            LOG.infoWithThrowable("getBitmap()::Bitmap was null", null);
                            mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_attachment_video);
                        }
                        break;
                    }

                    // File, document and archive types always show fixed icons. Types not listed
                    // in the switch leave mBitmap as it was.
                    case TYPE_FILE:
                    case TYPE_DOCUMENT:

                        mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_attachment_file);
                        break;

                    case TYPE_ARCHIVE:
                        mBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_attachment_zip);
                        break;


                }
            } catch (Exception ex) {
                LOG.errorWithThrowable("getThumbBitmap()::ex" + ex.toString(), ex);
            } catch (OutOfMemoryError er) {
                LOG.errorWithThrowable("getThumbBitmap()::er" + er.toString(), er);
            }
        }

        return mBitmap;
    }

    public Bitmap getCachedThumbnail()
    {
        // Never decodes. It returns the cache only when the last request used the screen width, as
        // getFittedBitmap does for wide images.
        final int width = (int) ScreenUtils.getScreenWidth();
        if (mBitmap != null && mLastBitmapWidth == width) {
            return mBitmap;
        }
        return null;
    }

    public String getEnml(){ return mEnml;}

    /**
     * Returns the image scaled to the screen width when it is wider than the screen, or when it is
     * narrower and disableVertScroll is set; otherwise at its intrinsic size.
     */
    public Bitmap getFittedBitmap(boolean disableVertScroll)
    {
        // For example, with a 1080-pixel screen, a 2160x1440 image has a ratio of 2.0 and is
        // requested at 1080x720. With disableVertScroll set, a 540x300 image has a ratio of 0.5
        // and is requested at 1080x600. A width of 0 requests 0x0.
        int bitmapWidth = (int) ScreenUtils.getScreenWidth();
        int bitmapHeight;
        int intrinWidth = mWidth;
        int intrinHeight = mHeight;
        if (intrinWidth > 0 && (intrinWidth > bitmapWidth || (disableVertScroll && bitmapWidth > intrinWidth))) {
            float widthRatio = (float) intrinWidth / (float) bitmapWidth;
            bitmapHeight = (int) ((float) intrinHeight / widthRatio);
        } else {
            bitmapWidth = intrinWidth;
            bitmapHeight = intrinHeight;
        }
        return getBitmapOfSize(bitmapWidth, bitmapHeight);
    }

    public boolean needsUpload()
    {
        // A file Uri inside the app cache directory, or a magic image, is not reported by the
        // first check. It then returns true only if it is also a resource or media-store Uri.
        Uri uri = getUri();

        // check for files we know have to be uploaded
        if (ScreenUtils.isFileUri(uri)) {

            // Skip over uris which already point to resources in the app cache, and over magic images
            String uriStr = uri.toString();
            if (((uriStr == null) || !uriStr.startsWith(Uri.fromFile(Evernote.getAppContext().getCacheDir()).toString()))
                    && !MagicImageFileHelper.isMagicUri(mContext, uri)) {
                return true;
            }
        }

        // check for possible content hosted by content provider (may not be uploaded yet)
        return ScreenUtils.isResourceUri(uri) || "media".equals(uri.getAuthority());
    }

    public boolean isImageType()
    {
        // Covers ink, image, new image, skitch and post-it. TYPE_MINDMAP_IMAGE is not included, so
        // loadMetadata reads its size only through the later bounds decode.
        return mType == TYPE_INK || mType == TYPE_IMAGE || mType == TYPE_NEW_IMAGE || mType == TYPE_NEW_SKITCH
                || mType == TYPE_NEW_POST_IT;
    }

    /** False while the attachment's content is being added to the note. */
    public void setProcessed(boolean processed) {
        mProcessed = processed;
    }

    public void setMark(List<RecordMark> mark) {
        this.mark = mark;
    }
    public JsonObject toJsonObject(String noteGuid, boolean isNewNote, boolean isActualSize, boolean rawFileSize)
    {
        // Requires a non-null Uri, since uri.toString() is called below. Ink resources with an
        // account get a Uri built from the user id, the new-note flag and the resource guid.
        JsonObject jsonObj = new JsonObject();

        Uri uri = null;

        if (TextUtils.equals(mMime, "application/vnd.evernote.ink") && mAccount != null ) {
            uri = InkUris.buildUri(mAccount.getUserId(), isNewNote, mGuid);
        } else {
            uri = getUri();
        }

        // report image/tiff as plain text
        boolean isTiffImage = "image/tiff".equalsIgnoreCase(mMime);


        // The id, name and hash keys all receive the noteGuid argument.
        jsonObj.addProperty("id", noteGuid);
        jsonObj.addProperty("name", noteGuid);
        jsonObj.addProperty("hash", noteGuid);
        // TIFF images are reported as text/plain with TYPE_FILE and treated as non-images below,
        // so they get a file tile instead of an inline image.
        jsonObj.addProperty("mime", isTiffImage ? "text/plain" : mMime);
        jsonObj.addProperty("url", uri.toString());
        jsonObj.addProperty("attachment_type", (isTiffImage ? TYPE_FILE : mType));
        // Each mark becomes a {text, time} object. A mark that throws is skipped and the rest are
        // still added.
        if (mark != null && mark.size() > 0) {
            JsonArray markJsonArray = new JsonArray();
            for (RecordMark item : mark) {
                try {
                    JsonObject markObject = new JsonObject();
                    markObject.addProperty("text", item.getText());
                    markObject.addProperty("time", item.getTime());
                    markJsonArray.add(markObject);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
            jsonObj.add("mark", markJsonArray);
        }

        boolean isImg = MimeTypes.isImage(mMime);

        isImg = isImg && !isTiffImage;
        isImg = isImg || (TextUtils.equals(mMime, "application/vnd.evernote.ink"));

        // Images, including ink, carry dimensions and the raw byte length. Other types carry
        // thumbnail, context and default-action URLs instead.
        if (isImg) {
            jsonObj.addProperty("width", mWidth);
            jsonObj.addProperty("height", mHeight);
            jsonObj.addProperty("filename", mFileName);
            jsonObj.addProperty("filesize", mLength);
        } else {

            jsonObj.addProperty("thumbnailURL", EdamUrls.getThumbnailUrl(mMime));
            jsonObj.addProperty("contextURL", "content://com.obnevio.eldaren.yinxiangprovider/overflowicon");
            jsonObj.addProperty("defaultActionURL", EdamUrls.getDefaultActionUrl(mMime, isActualSize));
            jsonObj.addProperty("filename", mFileName);

            // rawFileSize picks the raw byte count. Otherwise the display text in mMetaInfo is
            // sent, for example a friendly size or a duration such as "42 Secs".
            if(!rawFileSize) {
                jsonObj.addProperty("filesize", mMetaInfo);
            } else {
                jsonObj.addProperty("filesize", mLength);
            }
        }

        jsonObj.addProperty("metaexist", true);
        jsonObj.addProperty("uploadstate", UPLOADED);
        return jsonObj;
    }

    /**
     * Builds the same keys as toJsonObject, but stores the Uri object itself for "url", uses
     * org.json types for the marks, and adds no "uploadstate" key.
     */
    public JsonBuilder toMap(String noteGuid, boolean local, boolean isActualSize, boolean rawFileSize)
    {
        JsonBuilder map = JsonBuilder.create();

        Uri uri = null;

        if (TextUtils.equals(mMime, "application/vnd.evernote.ink") && mAccount != null ) {
            uri = InkUris.buildUri(mAccount.getUserId(), local, this.mGuid);
        } else {
            uri = getUri();
        }

        // report image/tiff as plain text
        boolean isTiffImage = "image/tiff".equalsIgnoreCase(mMime);

        map.put("id", noteGuid);
        map.put("name", noteGuid);
        map.put("hash", noteGuid);
        map.put("mime", isTiffImage ? "text/plain" : mMime);
        map.put("url", uri);

        map.put("attachment_type", isTiffImage ? TYPE_FILE : mType);
        if (mark != null && mark.size() > 0) {

            map.put("mark", mark);
            JSONArray markJsonArray = new JSONArray();
            for (RecordMark item : mark) {
                try {
                    JSONObject markObject = new JSONObject();
                    markObject.put("text", item.getText());
                    markObject.put("time", item.getTime());
                    markJsonArray.put(markObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            map.put("mark", markJsonArray);
        }
        boolean isImg = MimeTypes.isImage(mMime);

        isImg = isImg && !isTiffImage;
        isImg = isImg || (TextUtils.equals(mMime, "application/vnd.evernote.ink"));

        if (isImg) {

            map.put("width", mWidth);
            map.put("height", mHeight);
            map.put("filename", mFileName);
            map.put("filesize", mLength);

        } else {

            map.put("thumbnailURL", EdamUrls.getThumbnailUrl(mMime));
            map.put("contextURL", "content://com.obnevio.eldaren.yinxiangprovider/overflowicon");
            map.put("defaultActionURL", EdamUrls.getDefaultActionUrl(mMime, isActualSize));
            map.put("filename", mFileName);
            if(!rawFileSize) {
                map.put("filesize", mMetaInfo);
            } else {
                map.put("filesize", mLength);
            }

        }

        map.put("metaexist", Boolean.TRUE);

        return map;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The superclass fields come first. The order of the writes below must match the reads in
        // the Parcel constructor exactly.
        super.writeToParcel(dest, flags);

        // A presence flag comes before the meta info so that the reader can tell null apart from a
        // written string.
        if (mMetaInfo != null) {
            dest.writeInt(1);
            dest.writeString(mMetaInfo);
        } else {
            dest.writeInt(0);
        }

        dest.writeInt(mType);
        dest.writeInt(mbIsSupportedUri ? 1 : 0);

        dest.writeString(mEnml);
    }

    /**
     * Builds an attachment straight from a draft resource without calling loadMetadata. mMetaInfo
     * starts as the file path and is replaced by a friendly size only when that path is null.
     */
    public Attachment(Context context, int type, String mutableFilePath, DraftResource res, boolean cached) throws IOException
    {
        super(res);

        mType = type;

        mContext = context;

        mMetaInfo = mutableFilePath;

        boolean isImage = !TextUtils.isEmpty(res.mMime) && res.mMime.startsWith("image/");
        // Runs only for image resources that the caller asks to treat as cached, that are not
        // marked cached yet, and that have an account. Opening a stream confirms the content is
        // readable, and a null stream aborts construction with an IOException.
        if (cached && !res.mbCached && isImage && res.getAccount() != null) {

            // attempt to load hidden metadata
            InputStream stm = mContext.getContentResolver().openInputStream(res.getUri());
            if (stm == null) {
                throw new IOException("res not cached");
            }
            // Loads the stored resource record only to copy its ink signature. The record's other
            // fields are not used.
            DraftResource rsc = DraftResourceUtils.loadResource(res.getAccount(), res.mGuid, res.mIsLinked);
            try {
                stm.close();
            } catch (IOException ex) {
                LOG.errorWithThrowable("Attachment()", ex);
            }

            // copy over any hidden metadata
            if (rsc != null && rsc.mInkSignature != null) {

                // copy over
                mInkSignature = rsc.mInkSignature;
                LOG.debugWithThrowable("Attachment(): found new ink, assigning ink", null);
            }
        }

        // Default behavior if not provided
        if (mType == TYPE_UNKNOWN) {
            mType = resolveType();
        }

        if (mMetaInfo == null) {

            String friendlySize = ScreenUtils.getFriendlySize(mLength);
            if (friendlySize != null) {
                mMetaInfo = friendlySize;
            }
        }

        // Dimensions are decoded from the header only when the resource has none. For note
        // resources the decode runs under the note lock, and any failure is logged, leaving width
        // and height at 0.
        if (mWidth == 0 && isImage) {
            try {
                BitmapFactory.Options opts = null;

                String noteGuid = mNoteGuid;
                if (ScreenUtils.isResourceUri(getUri()) && noteGuid != null) {
                    try {
                        ResourceLocker.getInstance().lock(noteGuid);
                        opts = ImageDecoder.decodeBounds(mContext, getUri());
                    } finally {
                        ResourceLocker.getInstance().unlock(noteGuid);
                    }
                } else {
                    opts = ImageDecoder.decodeBounds(mContext, getUri());
                }

                if (opts != null) {
                    mWidth = opts.outWidth;
                    mHeight = opts.outHeight;
                }
            } catch (Exception ex) {
                LOG.errorWithThrowable("exception while reading width/height", ex);
            }
        }
    }

}
