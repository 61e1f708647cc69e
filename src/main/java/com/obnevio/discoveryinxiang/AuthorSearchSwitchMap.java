package com.obnevio.discoveryinxiang;

import com.obnevio.discoveryinxiang.viewmodel.EverHubNoteSearchAuthorViewModel;

/**
 * Maps SearchState ordinals to case numbers: LOADING 1, RESULT 2, EMPTY 3. Unlisted constants get
 * 0, which is the default branch.
 */
public final class AuthorSearchSwitchMap {

    public static final int[] $SwitchMap$com$obnevio$discoveryinxiang$viewmodel$EverHubNoteSearchAuthorViewModel$SearchState = new int[EverHubNoteSearchAuthorViewModel.SearchState.values().length];

    static {
        $SwitchMap$com$obnevio$discoveryinxiang$viewmodel$EverHubNoteSearchAuthorViewModel$SearchState[EverHubNoteSearchAuthorViewModel.SearchState.LOADING.ordinal()] = 1;
        $SwitchMap$com$obnevio$discoveryinxiang$viewmodel$EverHubNoteSearchAuthorViewModel$SearchState[EverHubNoteSearchAuthorViewModel.SearchState.RESULT.ordinal()] = 2;
        $SwitchMap$com$obnevio$discoveryinxiang$viewmodel$EverHubNoteSearchAuthorViewModel$SearchState[EverHubNoteSearchAuthorViewModel.SearchState.EMPTY.ordinal()] = 3;
    }
}
