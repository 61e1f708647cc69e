package com.evernote.client;

import java.util.ArrayList;
import java.util.List;

import sync.ManageRevokeResult;

/**
 * Sorts revoked linked notebooks into those whose local copies are wiped and those that stand for
 * the account's own notebooks (not links to another user's), which keep their notes.
 */
public final class LinkedNotebookRevokes {

    private LinkedNotebookRevokes() {
    }

    // Chosen reading: a "non-linked" notebook is one the account itself owns (its user id is the owner's).
    public static ManageRevokeResult manageRevokes(AbstractAccount account, List<String> linkedNotebookGuids) {
        List<String> toWipe = new ArrayList<>();
        List<String> ownNotebooks = new ArrayList<>();
        for (String guid : linkedNotebookGuids) {
            if (account.getProviderCache().isOwnedNotebook(guid)) {
                ownNotebooks.add(guid);
            } else {
                toWipe.add(guid);
            }
        }
        return new ManageRevokeResult(toWipe, ownNotebooks);
    }
}
