/*
 * Supplies a single custom promotion card for the message card system, built from strings stored
 * in AccountRegistry. getCustomCard checks that promotions are enabled and a username exists, then
 * creates a PromotionCard. Its constructor decides whether the card is mini from the width and
 * height encoded in an image file name. createView loads the image, sizes it by that same ratio,
 * and wires close and click handlers. Both handlers go through dismissPromotionCard, which blocks
 * the card and clears the static shouldShown flag that the other steps also set.
 */
package com.evernote.messages.promo;

import text2.AppUtils2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountRegistry;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker;
import com.evernote.Pref;
import com.evernote.messages.CardActions;
import com.evernote.messages.CardMessageHandler;
import com.evernote.messages.CustomCard;
import com.evernote.messages.MessageManager;
import com.evernote.messages.MessageType;
import com.evernote.ui.WebActivity;
import com.obnevio.eldaren.R;
import com.obnevio.utils.DarkThemeKt;

import app.deeplink.DeepLinkHandler;

import logging.TaggedLogger;

public class PromotionCardProducer implements CardMessageHandler {

    protected static final TaggedLogger LOGGER = TaggedLogger.forClass(PromotionCardProducer.class);


    /**
     * Set once in the PromotionCard constructor and read by createView's tracking calls to pick
     * the mini or full event names.
     */
    private boolean isCardTypeMini;
    /**
     * Static and public, so every instance and outside readers share it. It is set true when a
     * card is produced and cleared on an empty username, a zero registry state, a size parse
     * failure or a dismissal.
     */
    public static boolean shouldShown = false;
    public static final String PROMOTION_CARD_CN = "promotion_card_cn";

    // Image file names carry the size as "<width>_<height>.<ext>"
    private String[] widthAndHeight(String imageName) throws RuntimeException {
        // For example, "x/y/750_200.png" takes the last path segment "750_200.png", keeps the text
        // before the first dot, "750_200", and splits it into {"750", "200"}. A name with no
        // underscore yields one element, so callers indexing [1] get a RuntimeException.
        String[] strings = imageName.split("/");
        String[] sizes = strings[strings.length - 1].split("\\.")[0].split("_");
        return sizes;

    }

    @Override
    public void updateStatus(MessageManager messageManager, AbstractAccount account, MessageType.CardRef cardRef, Context context) {

    }

    @Override
    public CardActions getCustomCard(final Activity activity, final AbstractAccount account, MessageType.CardKind kind) throws Exception {
        // The account-level switch is checked first, so a disabled account never reaches the kind
        // check or touches shouldShown.
        if (!account.getAccountInfo().isPromotionCardEnabled()) {
            return null;
        }

        if (kind == MessageType.CardKind.PROMOTION_CARD) {
            // A null or empty username means no card. The username string is also what the click
            // handler later opens.
            if (TextUtils.isEmpty(AccountRegistry.getInstance().getUsername())) {
                shouldShown = false;
                return null;
            }
            shouldShown = true;
            return new PromotionCard(activity, account, kind);
        }
        return null;
    }



    private class PromotionCard extends CustomCard {

        private Context cardContext;

        /**
         * Throws if the image name cannot be parsed, so getCustomCard then propagates the
         * exception instead of returning a card.
         */
        public PromotionCard(Activity activity, AbstractAccount account, MessageType.CardKind kind) throws Exception {
            super(activity, account, kind);
            LOGGER.errorWithThrowable("PROMOTION produce", null);
            EvernoteService.getSession(account);
            // A registry state of 0 produces a card object but leaves shouldShown false and skips
            // the size check and tracking.
            if(AccountRegistry.getInstance().getState() == 0){
                shouldShown = false;
            }
            else{
                shouldShown = true;
                LOGGER.errorWithThrowable("PromotionCard produce successfully", null);
                LOGGER.errorWithThrowable("Promotion pid is " + AccountRegistry.getInstance().getState(), null);
                try {
                    String[] strings = widthAndHeight(AccountRegistry.getInstance().getEmail());
                    // Width over height above 3.5 makes the card mini: 750_200 gives 3.75 (mini),
                    // 700_200 gives 3.5 (not mini). A parse failure clears shouldShown and escapes
                    // the constructor.
                    isCardTypeMini = (Integer.parseInt(strings[0]) * 1.0F / Integer.parseInt(strings[1])) > 3.5F;
                } catch (RuntimeException e) {
                    shouldShown = false;
                    throw e;
                }
                // The show event is tracked once per constructed card, using the server URL string
                // as its label.
                Tracker.trackEvent("perk_card",
                        isCardTypeMini ? "show_perk_card_mini" : "show_perk_card",
                        AccountRegistry.getInstance().getServerUrl(), null);
            }
        }

        @Override
        public View createView(Context context, final AppAccountInfo accountInfo, ViewGroup container) {
            // Keeps the card's own context for Glide and activity launches, rather than the
            // context passed to createView.
            cardContext = mContext;
            View promotionCardLayout = View.inflate(context, R.layout.promotion_card_layout, null);

            try {
                // The bundled raw image is loaded first into the same view. The URL image loaded
                // below then replaces it once it arrives.
                Glide.with(cardContext)
                        .asDrawable()
                        .load(R.raw.promotion_main_image)
                        .into((ImageView) promotionCardLayout.findViewById(R.id.promotion_main_image));

                // Rounds the corners of the URL image by 10 dp converted to pixels for this
                // context.
                RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(AppUtils2.dpToPx(context, 10.f)));
                String url = AccountRegistry.getInstance().getEmail();

                String darkModeUrl = AccountRegistry.getInstance().getAuthToken();
                // In dark theme a non-empty alternate URL replaces the default. An empty alternate
                // keeps the default.
                if (DarkThemeKt.isDarkTheme() && !TextUtils.isEmpty(darkModeUrl)) {
                    url = darkModeUrl;
                }

                ImageView view = (ImageView) promotionCardLayout.findViewById(R.id.promotion_main_image);
                try {
                    // A ratio such as "750:200" is set as the ConstraintLayout dimension ratio so
                    // the view keeps the image's proportions. A parse failure only prints the
                    // stack trace and keeps the existing layout ratio.
                    ConstraintLayout.LayoutParams viewLayoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                    String[] strings = widthAndHeight(url);
                    String ratio = strings[0] + ":" + strings[1];
                    viewLayoutParams.dimensionRatio = ratio;
                    view.setLayoutParams(viewLayoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Glide.with(cardContext).asDrawable()
                        .load(Uri.parse(url))
                        .apply(options)
                        .into((ImageView) promotionCardLayout.findViewById(R.id.promotion_main_image));
            } catch (Exception e) {
                e.printStackTrace();
            }



            promotionCardLayout.findViewById(R.id.promotion_card_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing both dismisses the card and tracks a close event that depends on the
                    // mini state.
                    dismissPromotionCard(accountInfo.getAccount());
                    Tracker.trackEvent("perk_card",
                            isCardTypeMini ? "close_perk_card_mini" : "close_perk_card",
                            AccountRegistry.getInstance().getServerUrl(), null);
                }
            });

            promotionCardLayout.findViewById(R.id.promotion_main_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LOGGER.errorWithThrowable("PROMOTION CARD is clicked and url is " + AccountRegistry.getInstance().getUsername(), null);
                    Tracker.trackEvent("perk_card",
                            isCardTypeMini ? "click_perk_card_mini" : "click_btn_perk_card",
                            AccountRegistry.getInstance().getServerUrl(), null);

                    if(AccountRegistry.getInstance().getUsername() != null){
                        final String url = AccountRegistry.getInstance().getUsername();
                        // URLs the deep-link handler supports open inside the app. Anything else
                        // opens in WebActivity with the server URL string as its second argument.
                        Intent intent = DeepLinkHandler.isSupportedUrlDefault(url) ?
                                DeepLinkHandler.getIntentForDeepLink(accountInfo.getAccount(), cardContext, url) :
                                WebActivity.createIntent(cardContext, Uri.parse(AccountRegistry.getInstance().getUsername()), AccountRegistry.getInstance().getServerUrl());


                        // The card is dismissed before the launch, so it is blocked even when the
                        // intent turns out to be null.
                        dismissPromotionCard(accountInfo.getAccount());

                        if (intent != null) {
                            // This flag lets startActivity work whatever kind of Context
                            // cardContext is.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            cardContext.startActivity(intent);
                        } else {
                            LOGGER.errorWithThrowable("PromotionMainImageClick - deep link branch returned a null intent", null);
                        }
                    }
                }
            });

            return promotionCardLayout;
        }
    }

    /**
     * Dismissal marks the card dismissed, blocks its state, and stores the registry state in
     * Pref.promotionDismissed. It then clears shouldShown, and the order of these steps does not
     * depend on the caller.
     */
    public void dismissPromotionCard(AbstractAccount account) {
        MessageManager messageManager = MessageManager.getInstance();
        messageManager.markDismissed(account, MessageType.CardKind.PROMOTION_CARD, true);
        messageManager.setState(MessageType.CardKind.PROMOTION_CARD, MessageType.CardState.BLOCKED, false);
        Pref.promotionDismissed.set(AccountRegistry.getInstance().getState());
        shouldShown = false;
    }


    /**
     * The card draws its own content in PromotionCard.createView, so these text, icon and action
     * hooks return null or 0.
     */
    @Override
    public String getBody(Context context, AbstractAccount account, MessageType.CardKind kind) {
        return null;
    }

    @Override
    public String getHighlightableBodyText(Context context, AbstractAccount account, MessageType.CardKind kind) {
        return null;
    }

    @Override
    public String getTitle(Context context, AbstractAccount account, MessageType.CardKind kind) {
        return null;
    }

    @Override
    public int getIcon(Context context, AbstractAccount account, MessageType.CardKind kind) {
        return 0;
    }

    @Override
    public CardActions.CardAction getCardActions(Activity activity, AbstractAccount account, MessageType.CardKind kind) {
        return null;
    }

    @Override
    public void dismissed(Context context, AbstractAccount account, MessageType.CardKind kind, boolean byUser) {

    }

    @Override
    public void shown(Context context, AbstractAccount account, MessageType.CardKind kind) {

    }

    @Override
    public boolean wantToShow(Context context, AbstractAccount account, MessageType.CardKind kind) {
        LOGGER.errorWithThrowable("PROMOTION wantToShow", null);
        // A looser test than getCustomCard: any non-null username passes here, even an empty one,
        // and the promotion-enabled switch is not checked.
        if (account == null) {
            return false;
        }
        if (AccountRegistry.getInstance().getUsername() != null) {
            return true;
        }

        return false;
    }
}
