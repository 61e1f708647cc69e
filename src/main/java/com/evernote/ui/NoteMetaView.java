/*
 * Base of the note header that shows notebook and tag info. loadFromIntent reads the note's
 * details from Intent extras and falls back to the first row of a NoteListAdapter. It then calls
 * setTagList, refreshVelviTraHeader, the optional saves into the result intent and onDataLoaded,
 * in that order. Tag edits reach saveTags, which returns them to the caller in an intent while
 * editing and otherwise sends them to EvernoteService. Subclasses supply onTagsUpdated and
 * applyTags.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import com.evernote.client.AbstractAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.ui.helper.LinkedNoteCursor;
import com.evernote.ui.helper.NoteInfoUtils;
import com.evernote.ui.helper.NoteListAdapter;
import com.evernote.ui.helper.NotePermissions;
import com.evernote.util.StringUtils;
import com.obnevio.eldaren.R;
import com.obnevio.supernote.note.SuperNoteFragment;

import app.util.ConvertUtils;
import logging.TaggedLogger;
import sharing.ShareRole;
import tracking.AnalyticsKey;
import share.NoteType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * The base class of the note header.
 * The header shows notebook info and tag info.
 */
public abstract class NoteMetaView extends LinearLayout {
    static {
        TaggedLogger.forClass(NoteMetaView.class);
    }

    /**
     * Cursor providing the list of notes that this view is displaying
     */
    protected NoteListAdapter noteCursor;

    /**
     * Whether this view is associated with a linked notebook
     */
    protected boolean isLinkedNotebook;

    protected NotePermissions permissions;

    protected boolean isDirty;

    protected NoteType sourceData;

    protected String noteGuid;

    protected String notebookName;

    protected String workspaceName;

    protected String noteTitle;

    protected String notebookGuid;

    protected boolean isEditing;

    protected boolean notebookChanged;

    /**
     * Comes from EXTRA_CURRENT_CO_SPACE_ID, or from EXTRA_CO_SPACE_ID when that is empty. A
     * non-empty value makes refreshVelviTraHeader show the badge instead of the icon.
     */
    protected String velviTraId;

    protected int velviTraRole;

    protected boolean isPublicSharedNote;

    protected EvernoteFragment fragment;

    protected Activity activity;

    protected AbstractAccount account;

    /**
     * Kinds of share recipients present in a note.
     */
    protected Set<NoteListAdapter.ShareRecipientType> shareRecipientFlags =
            EnumSet.noneOf(NoteListAdapter.ShareRecipientType.class);

    protected ImageView velviTraBadge;
    protected ImageView velviTraIcon;

    protected TextView notebookNameView;

    protected int unusedLayoutFlag;

    /**
     * tags is the list setTagList picks; tagList is always a separate copy of it. saveTags sends
     * both lists to EvernoteService when not editing.
     */
    protected ArrayList<String> tags;
    protected ArrayList<String> tagList;
    /**
     * Set from the TAGS_CHANGED extra or by setTagsAndCheckChanged.
     */
    protected boolean tagsChanged = false;
    public boolean hasTagChanges;

    /**
     * Passed to TagEditActivity as HAS_SMART_TAG_FEATURE.
     */
    private boolean smartTagEnabled;

    /**
     * velviTraRole starts as ROLE_NONE, so a view that was never loaded from an intent has no
     * co-space role.
     */
    public NoteMetaView(Activity activity, EvernoteFragment fragment, @NonNull AbstractAccount account) {
        super(activity);
        isEditing = false;
        notebookChanged = false;
        velviTraRole = ShareRole.ROLE_NONE.getRole();
        this.activity = activity;
        this.fragment = fragment;
        this.account = account;
    }

    @CallSuper
    public void loadFromIntent(NoteListAdapter noteCursor, Intent arguments, Intent result) {

        this.noteCursor = noteCursor;
        isLinkedNotebook = (noteCursor instanceof LinkedNoteCursor);
        if (arguments != null) {
            isPublicSharedNote = arguments.getBooleanExtra("EXTRA_IS_PUBLIC_SHARED_NOTE", false)
                    || PublicNoteUrl.isValidUri(arguments.getData());
        }
        sourceData = NoteType.fromIntent(arguments);
        // Captured before the IS_LINKED_NB extra is read, so the permissions below depend on the
        // cursor type even when that extra says otherwise.
        boolean isLinkedNotebook = this.isLinkedNotebook;

        Bundle permissionsParcel = null;
        if (arguments != null && arguments.hasExtra("PERMISSIONS")) {
            permissionsParcel = arguments.getBundleExtra("PERMISSIONS");
        }

        // Permissions come from the PERMISSIONS bundle when present. Otherwise they come from the
        // first cursor row's restrictions, with notebook restrictions only for linked notebooks,
        // and failing both they are the defaults.
        if (permissionsParcel != null) {
            permissions = NotePermissions.fromBundle(permissionsParcel);
        } else if (this.noteCursor != null && this.noteCursor.getCount() > 0 ) {
            permissions = NoteInfoUtils.getPermissions(this.noteCursor.getRestrictions(0),
                    isLinkedNotebook ? ConvertUtils.restrictionsFromInt(this.noteCursor.getNotebookRestrictions(0)) : null,
                    isLinkedNotebook);
        } else {
            permissions = NoteInfoUtils.getDefaultPermissions();
        }

        // Without both arguments and a cursor, none of the note fields below are read, and they
        // keep their earlier values.
        if(arguments != null  && this.noteCursor != null) {
            if(arguments.hasExtra("IS_LINKED_NB")) {
                this.isLinkedNotebook = arguments.getBooleanExtra("IS_LINKED_NB", false);
            }
            boolean positionAvailable = !this.noteCursor.isEmpty();

            // get notebook name
            String notebookName = arguments.getStringExtra("NOTEBOOK_NAME");
            if (notebookName == null && positionAvailable) {
                notebookName = this.noteCursor.getNotebookName(0);
            }
            // An existing notebook name is kept; the intent or cursor only fills it when it is
            // empty.
            if( TextUtils.isEmpty(this.notebookName) && notebookName != null) {
                this.notebookName = notebookName;
            }
            // get workspace name
            workspaceName = arguments.getStringExtra("WORKSPACE_NAME");

            //get noteGuid
            noteGuid = arguments.getStringExtra("NOTE_GUID");
            if (noteGuid == null && positionAvailable) {
                noteGuid = this.noteCursor.getGuid(0);
            }

            //get noteTitle
            noteTitle = arguments.getStringExtra("NOTE_TITLE");
            if (noteTitle == null && positionAvailable) {
                noteTitle = this.noteCursor.getTitle(0);
            }

            //get notebookGuid
            notebookGuid = arguments.getStringExtra("NOTEBOOK_GUID");
            // The notebook guid is looked up in order: NOTEBOOK_GUID, then LINKED_NOTEBOOK_GUID
            // for linked notebooks, then the cursor's first row.
            if(notebookGuid == null && this.isLinkedNotebook)  {
                notebookGuid = arguments.getStringExtra("LINKED_NOTEBOOK_GUID");
            }
            if (notebookGuid == null && positionAvailable) {
                notebookGuid = this.noteCursor.getNotebookGuid(0);
            }

            arguments.getLongExtra("ExtraThreadId", -1L);

            isEditing = arguments.getBooleanExtra("IS_EDITING", false);

            notebookChanged = arguments.getBooleanExtra("NB_CHANGED", false);

            tagsChanged = arguments.getBooleanExtra("TAGS_CHANGED", false);

            //get velviTraRole
            velviTraRole = arguments.getIntExtra("EXTRA_SHOW_CO_SPACE_ONLY",ShareRole.ROLE_NONE.getRole());

            //get velviTraId
            velviTraId = arguments.getStringExtra("EXTRA_CURRENT_CO_SPACE_ID");
            if(StringUtils.isEmptyText(velviTraId)){
                velviTraId = arguments.getStringExtra("EXTRA_CO_SPACE_ID");
            }
        }

        // TAGS takes priority over TAG_NAME_LIST. With no arguments the list is null, and
        // setTagList falls back to the cursor or the earlier tags.
        ArrayList<String> list = (arguments != null)
                ? (arguments.hasExtra("TAGS")
                ? arguments.getStringArrayListExtra("TAGS")
                : arguments.getStringArrayListExtra("TAG_NAME_LIST"))
                : null;
        setTagList(list, false);

        // notebookNameView, velviTraIcon and velviTraBadge must already be assigned, because they
        // are used without null checks.
        refreshVelviTraHeader();

        // Changes flagged by the intent are saved again into result so the caller gets them back.
        // When NB_CHANGED is set, result must be non-null, because putNoteExtras writes into it
        // directly.
        if(tagsChanged) {
            saveTags(tagList, result);
        }

        if (notebookChanged) {
            putNoteExtras(result);
        }

        onDataLoaded();
    }

    /**
     * When editing with a non-null list, the given list is used; otherwise the tags come from the
     * cursor's first row. If neither applies, this.tags keeps its previous value. Only while it is
     * still null is it copied from tagList, or set empty when skipEmptyListLabel is set. Example:
     * not editing, empty cursor, tags null and tagList [a] gives tags [a].
     */
    void setTagList(ArrayList<String> tags, boolean skipEmptyListLabel) {
        // Prefer user data from extras, but default to what's on disk
        if(isEditing && tags != null) {
            this.tags = tags;
        } else if(noteCursor != null && noteCursor.getCount() > 0) {
            this.tags = noteCursor.getTagNames(0);
        }

        if (this.tags == null) {
            if (tagList != null && !skipEmptyListLabel) {
                this.tags = new ArrayList<>(tagList);
            } else {
                this.tags = new ArrayList<>();
            }
        }

        // tagList is rebuilt as a fresh copy before onTagsUpdated runs.
        tagList = new ArrayList<>(this.tags);

        onTagsUpdated();
    }

    protected abstract void onTagsUpdated();

    void onDataLoaded(){}

    /**
     * True only when a single-note recipient is present and no notebook-level recipient is; an
     * empty set gives false.
     */
    public boolean isSingleShareRecipient() {
        return shareRecipientFlags.contains(NoteListAdapter.ShareRecipientType.SINGLE_SHARE_RECIPIENT)
                && !shareRecipientFlags.contains(NoteListAdapter.ShareRecipientType.NOTEBOOK_SHARE_RECIPIENT);
    }

    /**
     * set the tag list and return true if the tag list has changed
     * @param list the new tags
     * @param intentToSaveTags the intent to save the tag in
     * @return whether the tags have changed
     */
    public boolean setTagsAndCheckChanged(ArrayList<String> list, Intent intentToSaveTags) {

        // Check to see if the tags have changed. If so, save them.
        tagsChanged = ( this.tagList == null && list != null )
                || (this.tagList != null && list == null )
                || (this.tagList != null && list != null )
                && (!this.tagList.containsAll(list) || !list.containsAll(this.tagList));

        // Because && binds tighter than ||, the test above reports a change when exactly one list
        // is null, or when both exist and either lacks an element of the other. Example: [a, b]
        // against [b, a] is unchanged, and [a] against [a, b] is changed. [a, a] against [a] is
        // unchanged, since only membership is compared, and two nulls are unchanged.
        if (tagsChanged) {
            saveTags(list, intentToSaveTags);
        }
        return tagsChanged;
    }

    /**
     * put the notebook extras in the passed in intent
     *
     * @param intent to store the extras in
     */
    protected void putNoteExtras(Intent intent) {
        intent.putExtra("NB_CHANGED", notebookChanged);
        intent.putExtra("EXTRA_NB_GUID", notebookGuid);
        intent.putExtra("EXTRA_IS_LINKED_NB", isLinkedNotebook);
        intent.putExtra("EXTRA_NB_TITLE", notebookName);
        // Sets RESULT_OK with this intent, so a later setResult call on the activity replaces it.
        activity.setResult(Activity.RESULT_OK, intent);
    }

    abstract void applyTags(ArrayList<String> newTags);

    /**
     * save the tags with the passed in tag list
     * @param list the new tags
     * @param intentToSaveTags intent to save the tags to
     */
    protected void saveTags(ArrayList<String> list, Intent intentToSaveTags) {
        // The subclass receives the new list before it is reported in either path.
        applyTags(list);

        // While editing, the tags go back to the caller through the intent as TAGS_CHANGED and
        // tagList. Otherwise they are sent straight to EvernoteService with tags and tagList,
        // passing the notebook guid only for linked notebooks.
        if (isEditing) {
            if (intentToSaveTags != null) {
                intentToSaveTags.putExtra("TAGS_CHANGED", true);
                intentToSaveTags.putStringArrayListExtra("TAGS", tagList);
            }
            this.activity.setResult(Activity.RESULT_OK, intentToSaveTags);
        } else {
            EvernoteService.updateNoteTags(account, noteGuid, isLinkedNotebook ? notebookGuid : null, tags, tagList);
        }
    }

    /**
     * Tracks the tap, adding the note id for a SuperNoteFragment. It then opens TagEditActivity
     * with the note guid, current tagList, linked notebook guid and smart tag flag, using request
     * code 1. The activity is started from the fragment when one is set, else from the activity.
     */
    protected final OnClickListener tagClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (fragment instanceof SuperNoteFragment) {
                Tracker.trackEvent("supernote",
                        "note_editor_action",
                        "click_tag",
                        Collections.singletonMap(AnalyticsKey.NOTE_ID, noteGuid));
            } else {
                Tracker.trackEvent("note", "note_action", "add_tag", 0);
            }

            Intent intent = new Intent();
            intent.putExtra("GUID", noteGuid);
            intent.putExtra("TAG_LIST",tagList);
            if (isLinkedNotebook) {
                intent.putExtra("LINKED_NOTEBOOK_GUID", notebookGuid);
            }
            intent.putExtra("HAS_SMART_TAG_FEATURE",
                    smartTagEnabled);

            intent.setClass(activity, TagEditActivity.class);
            if (fragment != null) {
                fragment.startActivityForResult(intent, 1);
            } else {
                activity.startActivityForResult(intent, 1);
            }
        }
    };

    /**
     * The badge shows only when velviTraId is non-empty, and the icon shows otherwise. With no
     * notebook name, only the name view is hidden; the icon and badge keep their previous
     * visibility.
     */
    protected void refreshVelviTraHeader() {
        boolean hasNotebookName = !StringUtils.isEmptyText(notebookName);
        if(hasNotebookName){
            notebookNameView.setText(notebookName);
            notebookNameView.setVisibility(View.VISIBLE);
            velviTraIcon.setVisibility(TextUtils.isEmpty(velviTraId)?View.VISIBLE:View.GONE);
            velviTraBadge.setVisibility(TextUtils.isEmpty(velviTraId)?View.GONE:View.VISIBLE);
            velviTraBadge.setImageResource(R.drawable.ic_velvitra);
        }else{
            notebookNameView.setVisibility(View.GONE);
        }
    }

    /**
     * Decides whether setTagList prefers supplied tags and whether saveTags returns tags in an
     * intent or sends them to the service.
     */
    public void setIsEditing(boolean isEditing) {
        this.isEditing = isEditing;
    }

    public void setSmartTagEnable(boolean enable) {
        smartTagEnabled = enable;
    }
}
