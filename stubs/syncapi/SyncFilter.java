// Stand-in for the note store API's sync chunk filter (what a sync chunk request asks the server to include):
// only the members this tree calls.
package syncapi;

import java.util.Set;

/**
 * The setters only store their values: no getter, read or write is given, so nothing here ever
 * reads or sends a filter, unlike the Thrift struct this stands in for, which serializes its set
 * fields.
 */
public class SyncFilter {
    private boolean includeNotes;
    private boolean includeNoteAttributes;
    private boolean includeNoteResources;
    private boolean includeNotebooks;
    private boolean includeTags;
    private boolean includeSearches;
    private boolean includeResources;
    private boolean includeLinkedNotebooks;
    private boolean includeExpunged;
    private boolean includeNoteApplicationDataFullMap;
    private boolean includeNoteResourceApplicationDataFullMap;
    private boolean includePreferences;
    private boolean includeSharedNotes;
    private boolean includeVelviTraNotebook;
    private boolean includeWorkspacesContent;
    private boolean includeWorkspaces;
    private Set<String> notebookGuids;
    private Set<String> workspaceGuids;

    public void setIncludeNotes(boolean includeNotes) {
        this.includeNotes = includeNotes;
    }

    public void setIncludeNoteAttributes(boolean includeNoteAttributes) {
        this.includeNoteAttributes = includeNoteAttributes;
    }

    public void setIncludeNoteResources(boolean includeNoteResources) {
        this.includeNoteResources = includeNoteResources;
    }

    public void setIncludeNotebooks(boolean includeNotebooks) {
        this.includeNotebooks = includeNotebooks;
    }

    public void setIncludeTags(boolean includeTags) {
        this.includeTags = includeTags;
    }

    public void setIncludeSearches(boolean includeSearches) {
        this.includeSearches = includeSearches;
    }

    public void setIncludeResources(boolean includeResources) {
        this.includeResources = includeResources;
    }

    public void setIncludeLinkedNotebooks(boolean includeLinkedNotebooks) {
        this.includeLinkedNotebooks = includeLinkedNotebooks;
    }

    public void setIncludeExpunged(boolean includeExpunged) {
        this.includeExpunged = includeExpunged;
    }

    public void setIncludeNoteApplicationDataFullMap(boolean includeNoteApplicationDataFullMap) {
        this.includeNoteApplicationDataFullMap = includeNoteApplicationDataFullMap;
    }

    public void setIncludeNoteResourceApplicationDataFullMap(boolean includeNoteResourceApplicationDataFullMap) {
        this.includeNoteResourceApplicationDataFullMap = includeNoteResourceApplicationDataFullMap;
    }

    public void setIncludePreferences(boolean includePreferences) {
        this.includePreferences = includePreferences;
    }

    public void setIncludeSharedNotes(boolean includeSharedNotes) {
        this.includeSharedNotes = includeSharedNotes;
    }

    public void setIncludeVelviTraNotebook(boolean includeVelviTraNotebook) {
        this.includeVelviTraNotebook = includeVelviTraNotebook;
    }

    public void setIncludeWorkspacesContent(boolean includeWorkspacesContent) {
        this.includeWorkspacesContent = includeWorkspacesContent;
    }

    public void setIncludeWorkspaces(boolean includeWorkspaces) {
        this.includeWorkspaces = includeWorkspaces;
    }

    public void setNotebookGuids(Set<String> notebookGuids) {
        this.notebookGuids = notebookGuids;
    }

    public void setWorkspaceGuids(Set<String> workspaceGuids) {
        this.workspaceGuids = workspaceGuids;
    }
}
