/*
 * Adds the placement whose cards are wanted to a promotion-list request; GoldfishClient.fetchCards
 * takes it and returns PromotionItem entries.
 */
package w5;

import v5.LocationConfigType;

/** Asks for the marketing cards of one placement. */
public class MarketingCardRequest extends PromotionListRequest {
    /**
     * Null until set; the request picks no placement by default.
     */
    private LocationConfigType locationConfigType;

    public LocationConfigType getLocationConfigType() {
        return locationConfigType;
    }

    public void setLocationConfigType(LocationConfigType locationConfigType) {
        this.locationConfigType = locationConfigType;
    }
}
