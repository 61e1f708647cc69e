package com.evernote.messages;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.PreferenceHelper;
import com.evernote.client.AbstractAccount;
import com.evernote.util.NotificationUtil;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps the state of each message (card, dialog, notification): its CardState, how many times it
 * was shown and when its state last changed. States live in the package preferences under the
 * message's name.
 */
public class MessageManager {

    /**
     * Told when card states change, while registered with setListenerActive.
     */
    public interface MessageListener {
        void refreshCardViews();
    }

    private static final String STATE_PREFIX = "message_state_";
    private static final String COUNT_PREFIX = "message_shown_count_";
    private static final String TIME_PREFIX = "message_time_";

    private static final MessageManager INSTANCE = new MessageManager();

    private final Set<MessageListener> listeners = new CopyOnWriteArraySet<>();

    protected MessageManager() {
    }

    public static MessageManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs() {
        return PreferenceHelper.getPackagePreferences(Evernote.getAppContext());
    }

    /**
     * Lets a card be shown, or blocks it. A card that was shown, completed or dismissed keeps its
     * state when enabled.
     */
    public static void setMessageEnabled(MessageType.CardRef ref, boolean enabled) {
        MessageType.CardState state = INSTANCE.getState(ref);
        if (enabled) {
            if (state == MessageType.CardState.BLOCKED) {
                INSTANCE.setState(ref, MessageType.CardState.NOT_SHOWN, false);
            }
        } else if (state == MessageType.CardState.NOT_SHOWN || state == MessageType.CardState.SHOWN) {
            INSTANCE.setState(ref, MessageType.CardState.BLOCKED, false);
        }
    }

    public MessageType.CardState getState(MessageType.CardRef ref) {
        String name = prefs().getString(STATE_PREFIX + ref.name(), null);
        if (name != null) {
            try {
                return MessageType.CardState.valueOf(name);
            } catch (IllegalArgumentException e) {
                // a state name from another version: treat as never shown
            }
        }
        return MessageType.CardState.NOT_SHOWN;
    }

    /**
     * Stores the state and the time of the change; SHOWN also counts one more showing.
     *
     * @param notify whether the registered listeners refresh their cards
     */
    public void setState(MessageType.CardRef ref, MessageType.CardState state, boolean notify) {
        SharedPreferences.Editor editor = prefs().edit()
                .putString(STATE_PREFIX + ref.name(), state.name())
                .putLong(TIME_PREFIX + ref.name(), System.currentTimeMillis());
        if (state == MessageType.CardState.SHOWN) {
            editor.putInt(COUNT_PREFIX + ref.name(), getShownCount(ref) + 1);
        }
        editor.apply();
        if (notify) {
            notifyListeners();
        }
    }

    public void updateMessageState(MessageType.CardRef ref, MessageType.MessageState state, boolean notify) {
        setState(ref, MessageType.CardState.valueOf(state.name()), notify);
    }

    /**
     * @return the time of the last state change, 0 if never
     */
    public long getTimestamp(MessageType.CardRef ref) {
        return prefs().getLong(TIME_PREFIX + ref.name(), 0L);
    }

    public int getShownCount(MessageType.CardRef ref) {
        return prefs().getInt(COUNT_PREFIX + ref.name(), 0);
    }

    public void setTimesShown(MessageType.CardRef ref, int count) {
        prefs().edit().putInt(COUNT_PREFIX + ref.name(), count).apply();
    }

    /**
     * @param byUser whether the user dismissed it, rather than the app
     */
    public void markDismissed(@Nullable AbstractAccount account, MessageType.CardRef ref, boolean byUser) {
        setState(ref, byUser ? MessageType.CardState.USER_DISMISSED : MessageType.CardState.DISMISSED, false);
    }

    public void markCardDismissed(MessageType.CardRef ref, @Nullable AbstractAccount account) {
        markDismissed(account, ref, true);
    }

    public void dismissCard(MessageType.CardRef ref, @Nullable AbstractAccount account) {
        markDismissed(account, ref, true);
    }

    public void dismissCard(@Nullable AbstractAccount account, MessageType.CardRef ref, boolean byUser, boolean notify) {
        setState(ref, byUser ? MessageType.CardState.USER_DISMISSED : MessageType.CardState.DISMISSED, notify);
    }

    /**
     * Dismisses, as by the user, every card of the card enums declared in the given class.
     */
    public void dismissCards(@Nullable AbstractAccount account, Class<?> owner) {
        for (Class<?> nested : owner.getDeclaredClasses()) {
            if (nested.isEnum() && MessageType.CardRef.class.isAssignableFrom(nested)) {
                for (Object card : nested.getEnumConstants()) {
                    markDismissed(account, (MessageType.CardRef) card, true);
                }
            }
        }
        notifyListeners();
    }

    /**
     * Takes the chat notification off the screen and marks it dismissed.
     */
    public void dismissNotification(@Nullable AbstractAccount account, Messages.MessageType notification) {
        NotificationManager manager = (NotificationManager) Evernote.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NotificationUtil.getNotificationId(account, notification.getNotificationId()));
        setState(notification, MessageType.CardState.DISMISSED, false);
    }

    /**
     * Shows the notification of the given kind (scheduled as notification job 40) when its
     * producer wants it shown, and marks it shown.
     */
    public void showNotification(@Nullable AbstractAccount account, MessageType.NotificationKind kind) {
        Context context = Evernote.getAppContext();
        NotificationProducer<MessageType.NotificationKind> producer = new ReengagementUtil();
        if (!producer.wantToShow(context, account, kind)) {
            return;
        }
        Notification notification = producer.buildNotification(context, account, kind);
        if (notification != null) {
            NotificationUtil.postNotification(context, account, 40, notification);
            setState(kind, MessageType.CardState.SHOWN, false);
        }
    }

    /** The card each card holder (a note list) shows now; a holder without an entry shows none. */
    private final java.util.Map<Object, MessageType.CardKind> heldCards =
            java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());
    /** Decides which account cards want to show and what they say. */
    private final CardMessageHandler cardHandler = new AccountMessages();

    public boolean isCardHolderEmpty(Object holder) {
        return !heldCards.containsKey(holder);
    }

    /** The share card of that kind for the holder, or null when it is not to be shown. */
    @Nullable
    public android.view.ViewGroup getShareCard(android.app.Activity activity, AbstractAccount account, Object holder,
                                               MessageType.CardKind kind) {
        return createCard(activity, account, holder, kind);
    }

    /** The first card, in CardKind order, that is to be shown to the holder; null when none is. */
    @Nullable
    public android.view.ViewGroup getNextCard(android.app.Activity activity, AbstractAccount account, Object holder) {
        for (MessageType.CardKind kind : MessageType.CardKind.values()) {
            android.view.ViewGroup card = createCard(activity, account, holder, kind);
            if (card != null) {
                return card;
            }
        }
        heldCards.remove(holder);
        return null;
    }

    // A card is shown while not yet dismissed, completed or blocked, below its maximum count, while the
    // handler wants it, and not when it gives an empty set of actions (the quick-note card once its notification
    // is on); closing it dismisses it; closing it or an action that ends it empties the holder and has the
    // listeners redo their cards.
    @Nullable
    private android.view.ViewGroup createCard(final android.app.Activity activity, final AbstractAccount account,
                                              final Object holder, final MessageType.CardKind kind) {
        MessageType.CardState state = getState(kind);
        if ((state != MessageType.CardState.NOT_SHOWN && state != MessageType.CardState.SHOWN
                && state != MessageType.CardState.FORCE_SHOWN)
                || getShownCount(kind) >= kind.getMaxCount() || !cardHandler.wantToShow(activity, account, kind)) {
            return null;
        }
        final CardActions.CardAction actions = cardHandler.getCardActions(activity, account, kind);
        if (actions != null && actions.size() == 0) {
            return null;
        }
        final android.view.ViewGroup view = (android.view.ViewGroup) android.view.LayoutInflater.from(activity)
                .inflate(com.obnevio.eldaren.R.layout.message_card, null, false);
        String title = cardHandler.getTitle(activity, account, kind);
        String body = cardHandler.getBody(activity, account, kind);
        ((android.widget.TextView) view.findViewById(com.obnevio.eldaren.R.id.title))
                .setText(title == null && kind.getTitle() != 0 ? activity.getString(kind.getTitle()) : title);
        ((android.widget.TextView) view.findViewById(com.obnevio.eldaren.R.id.body))
                .setText(body == null && kind.getBody() != 0 ? activity.getString(kind.getBody()) : body);
        view.findViewById(com.obnevio.eldaren.R.id.message_card_image).setVisibility(android.view.View.GONE);
        view.findViewById(com.obnevio.eldaren.R.id.message_card_close).setOnClickListener(v -> {
            cardHandler.dismissed(activity, account, kind, true);
            markDismissed(account, kind, true);
            heldCards.remove(holder);
            view.setVisibility(android.view.View.GONE);
            notifyListeners();
        });
        if (actions != null) {
            android.widget.LinearLayout buttons = view.findViewById(com.obnevio.eldaren.R.id.message_card_actions);
            for (int i = 0; i < actions.size(); i++) {
                final int position = i;
                android.widget.Button button = new android.widget.Button(activity);
                button.setText(actions.getActionLabel(position));
                button.setOnClickListener(v -> {
                    if (actions.performAction(position)) {
                        heldCards.remove(holder);
                        view.setVisibility(android.view.View.GONE);
                        notifyListeners();
                    }
                });
                buttons.addView(button);
            }
        }
        if (heldCards.get(holder) != kind) {
            setState(kind, MessageType.CardState.SHOWN, false);
            cardHandler.shown(activity, account, kind);
        }
        heldCards.put(holder, kind);
        return view;
    }

    /**
     * Writes pending state changes to disk now.
     */
    public void saveChanges() {
        prefs().edit().commit();
    }

    /**
     * Lets the registered listeners show the current cards.
     */
    public void refresh() {
        notifyListeners();
    }

    public void setListenerActive(MessageListener listener, boolean active) {
        if (active) {
            listeners.add(listener);
        } else {
            listeners.remove(listener);
        }
    }

    private void notifyListeners() {
        for (MessageListener listener : listeners) {
            listener.refreshCardViews();
        }
    }
}
