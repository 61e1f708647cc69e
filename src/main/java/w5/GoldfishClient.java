package w5;

import java.util.List;

/** Client of the marketing service at the account's marketing URL. */
public interface GoldfishClient {
    /** The marketing card for the user on this device, or null when there is none. */
    MarketingCard fetch(int userId, String deviceIdentifier) throws Exception;

    /** The promotions for the request's placement. */
    List<PromotionItem> fetchCards(MarketingCardRequest request) throws Exception;
}
