package com.evernote.publicinterface;

import android.net.Uri;

/**
 * The content URIs of the messaging identities (people a message thread names), under
 * {@link ProviderContract#AUTHORITY}. Business identities are the rows of the same table that the
 * business has marked same_business.
 */
public final class Tables {

    private Tables() {
    }

    public static final class Identities {
        public static final Uri uri = Uri.withAppendedPath(ProviderContract.BASE_URI, "identities");
    }

    public static final class BusinessIdentities {
        public static final Uri uri = Uri.withAppendedPath(ProviderContract.BASE_URI, "businessidentities");
    }
}
