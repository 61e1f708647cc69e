package com.evernote.messages;

/**
 * Messages about the account's chats.
 */
public final class Messages {

    private Messages() {
    }

    /**
     * Chat notifications, each with its notification id within the account's block of ids
     * (NotificationUtil.getNotificationId).
     */
    public enum MessageType implements com.evernote.messages.MessageType.CardRef {
        NEW_CHAT_MESSAGE(30);

        private final int notificationId;

        MessageType(int notificationId) {
            this.notificationId = notificationId;
        }

        public int getNotificationId() {
            return notificationId;
        }
    }
}
