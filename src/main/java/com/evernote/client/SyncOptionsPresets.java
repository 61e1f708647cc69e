/*
 * Builds the SyncFilter presets that describe what a sync pulls from the server. A static
 * initializer fills four shared filters, and the getters return those same instances rather than
 * copies. getWorkspaceOptions and getWorkspaceExpungedOptions overwrite the includeWorkspaces flag
 * on their shared instance on every call, so the last caller's account decides what holders of
 * that instance see. forNotebook and forWorkspace instead build a new filter on each call from a
 * tag-free base.
 */
package com.evernote.client;

import androidx.annotation.NonNull;

import com.evernote.util.Features;
import com.evernote.util.ServiceLocator;

import java.util.HashSet;

import syncapi.SyncFilter;

public class SyncOptionsPresets {

    /**
     * This instance is shared by every caller of getSyncOptions, so any change a caller makes is
     * seen by all later callers.
     */
    private static final SyncFilter fullSyncOptions = new SyncFilter();
    private static final SyncFilter resourceSyncOptions;
    private static final SyncFilter workspaceOptions;
    private static final SyncFilter workspaceExpungedOptions;

    static {
        fullSyncOptions.setIncludeNotes(true);
        fullSyncOptions.setIncludeNoteAttributes(true);
        fullSyncOptions.setIncludeNoteResources(true);
        fullSyncOptions.setIncludeNotebooks(true);
        fullSyncOptions.setIncludeTags(true);
        fullSyncOptions.setIncludeSearches(true);
        fullSyncOptions.setIncludeResources(false);
        fullSyncOptions.setIncludeLinkedNotebooks(true);
        fullSyncOptions.setIncludeExpunged(false);
        fullSyncOptions.setIncludeNoteApplicationDataFullMap(true);
        fullSyncOptions.setIncludeNoteResourceApplicationDataFullMap(false);
        fullSyncOptions.setIncludePreferences(true);
        fullSyncOptions.setIncludeSharedNotes(true);
        // The flag is only ever set to true; when the feature is off, the field keeps the new
        // SyncFilter's default.
        if (ServiceLocator.accountManager().getAccount().getAccountInfo().isVelviTraEnabled())
            fullSyncOptions.setIncludeVelviTraNotebook(true);

        // Same as the full preset except that resources and expunged items are included.
        resourceSyncOptions = new SyncFilter();
        resourceSyncOptions.setIncludeNotes(true);
        resourceSyncOptions.setIncludeNoteAttributes(true);
        resourceSyncOptions.setIncludeNoteResources(true);
        resourceSyncOptions.setIncludeNotebooks(true);
        resourceSyncOptions.setIncludeTags(true);
        resourceSyncOptions.setIncludeSearches(true);
        resourceSyncOptions.setIncludeResources(true);
        resourceSyncOptions.setIncludeLinkedNotebooks(true);
        resourceSyncOptions.setIncludeExpunged(true);
        resourceSyncOptions.setIncludeNoteApplicationDataFullMap(true);
        resourceSyncOptions.setIncludeNoteResourceApplicationDataFullMap(false);
        resourceSyncOptions.setIncludePreferences(true);
        resourceSyncOptions.setIncludeSharedNotes(true);
        if (ServiceLocator.accountManager().getAccount().getAccountInfo().isVelviTraEnabled())
            resourceSyncOptions.setIncludeVelviTraNotebook(true);

        // Narrower than the full preset: searches, resources, linked notebooks, expunged items and
        // preferences are off, and workspace content and workspaces are on. The getter later
        // overwrites the workspaces flag.
        workspaceOptions = new SyncFilter();
        workspaceOptions.setIncludeNotes(true);
        workspaceOptions.setIncludeNoteAttributes(true);
        workspaceOptions.setIncludeNoteResources(true);
        workspaceOptions.setIncludeNotebooks(true);
        workspaceOptions.setIncludeTags(true);
        workspaceOptions.setIncludeSearches(false);
        workspaceOptions.setIncludeResources(false);
        workspaceOptions.setIncludeLinkedNotebooks(false);
        workspaceOptions.setIncludeExpunged(false);
        workspaceOptions.setIncludeNoteApplicationDataFullMap(true);
        workspaceOptions.setIncludeNoteResourceApplicationDataFullMap(false);
        workspaceOptions.setIncludePreferences(false);
        workspaceOptions.setIncludeSharedNotes(true);
        workspaceOptions.setIncludeWorkspacesContent(true);
        workspaceOptions.setIncludeWorkspaces(true);

        // Same as the workspace preset except that resources and expunged items are included.
        workspaceExpungedOptions = new SyncFilter();
        workspaceExpungedOptions.setIncludeNotes(true);
        workspaceExpungedOptions.setIncludeNoteAttributes(true);
        workspaceExpungedOptions.setIncludeNoteResources(true);
        workspaceExpungedOptions.setIncludeNotebooks(true);
        workspaceExpungedOptions.setIncludeTags(true);
        workspaceExpungedOptions.setIncludeSearches(false);
        workspaceExpungedOptions.setIncludeResources(true);
        workspaceExpungedOptions.setIncludeLinkedNotebooks(false);
        workspaceExpungedOptions.setIncludeExpunged(true);
        workspaceExpungedOptions.setIncludeNoteApplicationDataFullMap(true);
        workspaceExpungedOptions.setIncludeNoteResourceApplicationDataFullMap(false);
        workspaceExpungedOptions.setIncludePreferences(false);
        workspaceExpungedOptions.setIncludeSharedNotes(true);
        workspaceExpungedOptions.setIncludeWorkspacesContent(true);
        workspaceExpungedOptions.setIncludeWorkspaces(true);
    }

    /**
     * A new filter is built on each call so that the per-call GUID sets below never leak into
     * another request. Tags, searches, resources, linked notebooks and preferences are all off,
     * and includeExpunged is left at its default.
     */
    private static SyncFilter noTagsSyncOptions() {
        SyncFilter syncOptions = new SyncFilter();
        syncOptions.setIncludeNotes(true);
        syncOptions.setIncludeNoteAttributes(true);
        syncOptions.setIncludeNoteResources(true);
        syncOptions.setIncludeNotebooks(true);
        syncOptions.setIncludeTags(false);
        syncOptions.setIncludeSearches(false);
        syncOptions.setIncludeResources(false);
        syncOptions.setIncludeLinkedNotebooks(false);
        syncOptions.setIncludeNoteApplicationDataFullMap(true);
        syncOptions.setIncludeNoteResourceApplicationDataFullMap(false);
        syncOptions.setIncludePreferences(false);
        syncOptions.setIncludeSharedNotes(true);
        return syncOptions;
    }

    public static SyncFilter getWorkspaceExpungedOptions(@NonNull AbstractAccount account) {
        // This mutates the shared instance in place, so a call for an account without the
        // WORKSPACES feature clears the flag for every holder of this object.
        SyncFilter options = workspaceExpungedOptions;
        boolean isWorkspaceFeatureOn = ServiceLocator.features().isFeatureAvailableForAccount(Features.Feature.WORKSPACES, account);
        options.setIncludeWorkspaces(isWorkspaceFeatureOn);
        return options;
    }

    public static SyncFilter getWorkspaceOptions(@NonNull AbstractAccount account) {
        // The same in-place overwrite as above, applied to the shared workspace preset.
        SyncFilter options = workspaceOptions;
        boolean isWorkspaceFeatureOn = ServiceLocator.features().isFeatureAvailableForAccount(Features.Feature.WORKSPACES, account);
        options.setIncludeWorkspaces(isWorkspaceFeatureOn);
        return options;
    }

    public static SyncFilter getResourceSyncOptions() {
        return resourceSyncOptions;
    }

    public static SyncFilter getSyncOptions() {
        return fullSyncOptions;
    }

    public static SyncFilter forNotebook(String notebookGuid) {
        SyncFilter syncOptions = noTagsSyncOptions();
        // The filter is limited to exactly one notebook and also asks for workspace content.
        HashSet<String> guids = new HashSet<>(1);
        guids.add(notebookGuid);
        syncOptions.setNotebookGuids(guids);
        syncOptions.setIncludeWorkspacesContent(true);
        return syncOptions;
    }

    public static SyncFilter forWorkspace(String workspaceGuid) {
        SyncFilter syncOptions = noTagsSyncOptions();
        // The filter is limited to exactly one workspace and asks for workspace records.
        HashSet<String> guids = new HashSet<>(1);
        guids.add(workspaceGuid);
        syncOptions.setWorkspaceGuids(guids);
        syncOptions.setIncludeWorkspaces(true);
        return syncOptions;
    }
}
