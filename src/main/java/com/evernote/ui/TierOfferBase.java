/*
 * Base type for tier upsell offers; the nested TierOffer holds the offer's tier, text and type.
 */
package com.evernote.ui;

import com.evernote.ui.UserTier;

public abstract class TierOfferBase {

    public static abstract class TierOffer extends TierOfferBase {
        /**
         * Protected, so classes in this package can rewrite the offer too, as the discount click
         * listener does for tier and text.
         */
        protected String type;
        protected String text;
        protected UserTier tier;

        public TierOffer(UserTier userTier, String text, String type) {
            this.tier = userTier;
            this.text = text;
            this.type = type;
        }
    }
}
