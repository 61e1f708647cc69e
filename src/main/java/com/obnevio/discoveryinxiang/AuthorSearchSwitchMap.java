/*
 * Holds one table, filled once during class initialization, that turns a LoadState ordinal into a
 * small case number for a switch.
 */
package com.obnevio.discoveryinxiang;

import com.obnevio.discoveryinxiang.viewmodel.EverHubNoteSearchAuthorViewModel;

/**
 * Maps LoadState ordinals to case numbers: LOADING 1, RESULT 2, EMPTY 3. Unlisted constants get
 * 0, which is the default branch.
 */
public final class AuthorSearchSwitchMap {

    /**
     * Sized from values(), so every LoadState ordinal, including any constant beyond the three set
     * below, has a slot and indexing never goes out of range.
     */
    public static final int[] $SwitchMap$com$obnevio$discoveryinxiang$viewmodel$EverHubNoteSearchAuthorViewModel$SearchState = new int[EverHubNoteSearchAuthorViewModel.LoadState.values().length];

    static {
        $SwitchMap$com$obnevio$discoveryinxiang$viewmodel$EverHubNoteSearchAuthorViewModel$SearchState[EverHubNoteSearchAuthorViewModel.LoadState.LOADING.ordinal()] = 1;
        $SwitchMap$com$obnevio$discoveryinxiang$viewmodel$EverHubNoteSearchAuthorViewModel$SearchState[EverHubNoteSearchAuthorViewModel.LoadState.RESULT.ordinal()] = 2;
        $SwitchMap$com$obnevio$discoveryinxiang$viewmodel$EverHubNoteSearchAuthorViewModel$SearchState[EverHubNoteSearchAuthorViewModel.LoadState.EMPTY.ordinal()] = 3;
    }
}
