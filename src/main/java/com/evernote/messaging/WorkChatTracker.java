/*
 * Reports work chat analytics events: sending a message and viewing a shared note or notebook.
 * Each method starts from buildTrackingProps, which labels the current account business or
 * personal. It then adds properties derived from its arguments and passes them to
 * Tracker.trackEvent. Sending a shared notebook also fires a second event that labels the notebook
 * business or personal.
 */
package com.evernote.messaging;

import com.evernote.client.AbstractAccount;
import com.evernote.client.MessageSyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.ServiceLocator;
import com.google.android.exoplayer2.util.UiUtils;

import app.util.ConvertUtils;

import model.NotebookAccessLevel;

import tracking.AnalyticsKey;
import messagestore.ContextType;
import messagestore.Message2;
import messagestore.MessageAttachment;

import tiers.NoteAccessLevel;
import tiers.NoteMetadata;
import tiers.SharePrivileges;

import java.util.HashMap;
import java.util.Map;

public class WorkChatTracker {

    public static void trackSendMessage(final AbstractAccount account, final Message2 message, final boolean isNewThread,
                                        final int recipientsCount) {

        ContextType shareType = null;
        String shareGuid = null;
        String sharePermission = null;
        String messageRecipientCount = null;

        // Only the first SyncAttachment is examined, since the loop breaks after it. When there is
        // none, shareType stays null and the context becomes no_content.
        if (message.isSetAttachments()) {
            for (MessageAttachment attachment : message.getAttachments()) {
                if (attachment instanceof MessageSyncService.SyncAttachment) {
                    shareGuid = attachment.getGuid();
                    shareType = attachment.getType();
                    int privilege = ((MessageSyncService.SyncAttachment) attachment).privilege;

                    ContextType attachmentType = ((MessageSyncService.SyncAttachment) attachment).getType();
                    // privilege is matched against the access level values for the attachment's
                    // type. A value that matches none of them leaves sharePermission null, so no
                    // permission property is sent. For notebooks, edit corresponds to
                    // MODIFY_NOTEBOOK_PLUS_ACTIVITY.
                    if (attachmentType == ContextType.NOTE) {
                        if (privilege == NoteAccessLevel.READ_NOTE.getValue()) {
                            sharePermission = "view_only";
                        } else if (privilege == NoteAccessLevel.MODIFY_NOTE.getValue()) {
                            sharePermission = "view_edit";
                        } else if (privilege == NoteAccessLevel.FULL_ACCESS.getValue()) {
                            sharePermission = "view_edit_invite";
                        }
                    } else if (attachmentType == ContextType.NOTEBOOK) {
                        if (privilege == NotebookAccessLevel.READ_NOTEBOOK.getValue()) {
                            sharePermission = "view_only";
                        } else if (privilege == NotebookAccessLevel.MODIFY_NOTEBOOK_PLUS_ACTIVITY.getValue()) {
                            sharePermission = "view_edit";
                        } else if (privilege == NotebookAccessLevel.FULL_ACCESS.getValue()) {
                            sharePermission = "view_edit_invite";
                        }
                    }
                    break;
                }
            }
        }

        String shareContext;
        String shareNotebookLabel = null;
        // shareContext follows the type of the one examined attachment.
        if (shareType == ContextType.NOTE) {
            shareContext = "share_note";
        } else if (shareType == ContextType.NOTEBOOK) {
            // The business check asks the account's provider cache about the attachment's guid.
            shareNotebookLabel = account.getProviderCache().isBusinessNotebook(shareGuid) ?
                    "share_business_nb" : "share_personal_nb";
            shareContext = "share_notebook";
        } else {
            shareContext = "no_content";
        }

        Map<AnalyticsKey, String> properties = buildTrackingProps();
        if (sharePermission != null) {
            properties.put(AnalyticsKey.SHARED_CONTENT_PERMISSION, sharePermission);
        }

        properties.put(AnalyticsKey.MESSAGE_THREAD_TYPE, isNewThread ? "new_thread" : "reply_existing");

        // For example, 2 gives "2", 4 gives "3-4", 7 gives "5-9" and 12 gives "10+". A count of 0
        // or below leaves the value null, and that null is still put into the map.
        if (recipientsCount == 1 || recipientsCount == 2) {
          messageRecipientCount =  Integer.toString(recipientsCount);
        } else if (recipientsCount == 3 || recipientsCount == 4) {
          messageRecipientCount =  "3-4";
        } else if (recipientsCount >= 5 && recipientsCount <= 9) {
          messageRecipientCount =  "5-9";
        } else if (recipientsCount >= 10) {
          messageRecipientCount =  "10+";
        }

        properties.put(AnalyticsKey.MESSAGE_RECIPIENT, messageRecipientCount);

        Tracker.trackEvent("workChat", "send_message", shareContext, properties);
        // Fires only for notebook shares, with value 0.
        if (shareNotebookLabel != null) {
            Tracker.trackEvent("workChat", shareNotebookLabel,
                    "share_workChat", 0L);
        }
    }

    public static void trackViewNote(int privilege) {
        Map<AnalyticsKey, String> properties = buildTrackingProps();
        // A privilege of 0 or below adds no permission. The checks run from broadest to narrowest:
        // sharing allowed gives view_edit_invite, else content updates allowed gives view_edit,
        // else view_only.
        if (privilege > 0) {
            SharePrivileges sharePrivileges = UiUtils.sharePrivileges(privilege);
            String sharePrivilege;
            if (!sharePrivileges.isNoShare()) {
                sharePrivilege = "view_edit_invite";
            } else if (!sharePrivileges.isNoUpdateContent()) {
                sharePrivilege = "view_edit";
            } else {
                sharePrivilege = "view_only";
            }
            properties.put(AnalyticsKey.SHARED_CONTENT_PERMISSION, sharePrivilege);
        }

        Tracker.trackEvent("workChat", "view_content",
                "view_note", properties);
    }

    public static void trackViewNotebook(int privilege) {
        Map<AnalyticsKey, String> properties = buildTrackingProps();
        if (privilege > 0) {
            NoteMetadata metadata = ConvertUtils.toNoteMetadata(privilege);
            String sharePrivilege;
            // Same ladder for notebooks: sharing notes means invite, else creating notes means
            // edit.
            if (!metadata.isNoShareNotes()) {
                sharePrivilege = "view_edit_invite";
            } else if (!metadata.isNoCreateNotes()) {
                sharePrivilege = "view_edit";
            } else {
                sharePrivilege = "view_only";
            }
            properties.put(AnalyticsKey.SHARED_CONTENT_PERMISSION, sharePrivilege);
        }

        Tracker.trackEvent("workChat", "view_content",
                "view_notebook", properties);
    }

    private static Map<AnalyticsKey, String> buildTrackingProps() {
        // Reads the account manager's current account, not any account a caller passes in. A fresh
        // map each call lets callers add keys freely.
        final boolean isBusiness = ServiceLocator.accountManager().getAccount().getAccountInfo().isBusinessAccount();
        final HashMap<AnalyticsKey, String> properties = new HashMap<AnalyticsKey, String>();
        properties.put(AnalyticsKey.USER_CONTEXT, isBusiness ? "business" : "personal");
        return properties;
    }
}
