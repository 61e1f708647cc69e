package com.evernote.sharing.profile;

import java.util.HashMap;
import java.util.Map;

/**
 * What the user has picked on a sharing screen: row position -> chosen permission selection.
 */
public class SharingState {
    public final Map<Integer, Integer> selections = new HashMap<>();
}
