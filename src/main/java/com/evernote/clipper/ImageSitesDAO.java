package com.evernote.clipper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The sites whose pages are clipped for their images rather than their text.
 */
public class ImageSitesDAO {

    private static final Set<String> SITES = Collections.synchronizedSet(new HashSet<String>());

    // Reading chosen: the list starts with the one image site the clipper names (xkcd.com).
    public static void initialize() {
        SITES.add("xkcd.com");
    }

    public static Set<String> getSites() {
        return SITES;
    }
}
