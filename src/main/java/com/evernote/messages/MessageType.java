package com.evernote.messages;

/**
 * The kinds of messages the app shows: cards in the note list, dialogs, notifications, and the
 * states a message goes through.
 */
public final class MessageType {

    private MessageType() {
    }

    /**
     * A message whose state MessageManager keeps, under its name.
     */
    public interface CardRef {
        String name();
    }

    public enum CardState {
        NOT_SHOWN,
        SHOWN,
        FORCE_SHOWN,
        /** Not to be shown while the reason holds. */
        BLOCKED,
        COMPLETE,
        DISMISSED,
        USER_DISMISSED,
        DISMISSED_FOREVER
    }

    public enum MessageState {
        NOT_SHOWN,
        SHOWN,
        COMPLETE,
        DISMISSED
    }

    /**
     * Cards shown in the note list. A card is shown at most maxCount times.
     */
    public enum CardKind implements CardRef {
        ACTIVATE_BUNDLE_DEAL,
        BUSINESS_CARD,
        CONTEXT_INTRO,
        CONTEXT_INTRO_JP,
        EMAIL_TO_EVERNOTE,
        NEAR_QUOTA_BASIC(com.obnevio.eldaren.R.string.message_card_near_quota_title, 0),
        NEAR_QUOTA_PLUS(com.obnevio.eldaren.R.string.message_card_near_quota_title, 0),
        NEAR_QUOTA_PREMIUM(com.obnevio.eldaren.R.string.message_card_near_quota_title, 0),
        OFFLINE_NOTEBOOK_UPSELL,
        OFFLINE_NOTEBOOK_UPSELL_OFFLINE_VER,
        OFFLINE_NOTEBOOK_UPSELL_REMINDER,
        PIN_LOCK_FINGERPRINT,
        PLUS_ABOUT_TO_EXPIRE,
        PLUS_EXPIRED,
        PREMIUM_ABOUT_TO_EXPIRE,
        PREMIUM_EXPIRED,
        PRO_ABOUT_TO_EXPIRE,
        PRO_EXPIRED,
        PROMOTION_CARD,
        PUBLISH_BUSINESS_NOTEBOOK,
        QUICK_NOTE_NOTIFICATION_CARD(com.obnevio.eldaren.R.string.message_card_quick_note_notification_title, com.obnevio.eldaren.R.string.message_card_quick_note_notification_body),
        QUOTA_REACHED_BASIC(com.obnevio.eldaren.R.string.message_card_quota_reached_title, com.obnevio.eldaren.R.string.notification_over_quota_msg),
        QUOTA_REACHED_PLUS(com.obnevio.eldaren.R.string.message_card_quota_reached_title, com.obnevio.eldaren.R.string.notification_over_quota_msg),
        SEARCH_ATTACHMENTS_EDUCATION,
        SEARCH_ATTACHMENTS_UPSELL,
        SET_PASSWORD(com.obnevio.eldaren.R.string.message_card_set_password_title, com.obnevio.eldaren.R.string.message_card_set_password_body),
        SHARE_BUSINESS_NOTEBOOK,
        SHARE_NOTEBOOK,
        SHARE_NOTEBOOK_INVITE,
        TUTORIAL_PIN_LOCK(com.obnevio.eldaren.R.string.message_card_pin_lock_title, com.obnevio.eldaren.R.string.passcode_description),
        UPDATE_TO_LATEST(com.obnevio.eldaren.R.string.new_version_available, com.obnevio.eldaren.R.string.message_card_update_to_latest_body),
        WIDGET;

        /** The card's title and body (string resources, 0 for none), shown where its handler gives none. */
        private final int title;
        private final int body;

        CardKind() {
            this(0, 0);
        }

        CardKind(int title, int body) {
            this.title = title;
            this.body = body;
        }

        public int getTitle() {
            return title;
        }

        public int getBody() {
            return body;
        }

        private static final int DEFAULT_MAX_COUNT = 3;

        public int getMaxCount() {
            return DEFAULT_MAX_COUNT;
        }

        /**
         * @return the card's id in logs and tracking: its name in lower case
         */
        public String getId() {
            return name().toLowerCase(java.util.Locale.US);
        }

        /**
         * @return the card's icon resource, 0 for none
         */
        public int getIcon() {
            return 0;
        }
    }

    /**
     * Dialogs and one-time events.
     */
    public enum MessageKey implements CardRef {
        APP_UPDATE_DIALOG,
        CHURN_REDUCTION,
        CLIPPER_UPSELL,
        EMPLOYEE_DIALOG,
        QUOTA_UPSELL,
        SEARCH_UPSELL,
        SKITTLE_INTRODUCTION_SHOWN,
        SPEEDBUMP_PREMIUM,
        STORAGE_MIGRATION_DIALOG,
        TIER_SELECTION_DIALOG,
        TUTORIAL_1_CANCELED,
        TUTORIAL_1_SHOWN,
        TUTORIAL_1_STARTED,
        TUTORIAL_2_SHOWN,
        TUTORIAL_2_SKIPPED,
        TUTORIAL_2_STARTED,
        TUTORIAL_3_SHOWN,
        TUTORIAL_3_SKIPPED,
        TUTORIAL_3_STARTED;

        /**
         * What the message manager passes on when it shows a dialog.
         */
        public static class Details {
        }
    }

    /**
     * Subscription expiry notifications.
     */
    public enum ExpiryType implements CardRef {
        PRO_EXPIRING,
        PRO_EXPIRED,
        PREMIUM_EXPIRING,
        PREMIUM_EXPIRED,
        PLUS_EXPIRING,
        PLUS_EXPIRED
    }

    public enum NotificationKind implements CardRef {
        DAY_7_REENGAGEMENT
    }
}
