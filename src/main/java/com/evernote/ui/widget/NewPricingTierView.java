/*
 * Draws four selectable pricing tiers (basic, plus, premium, pro) as stacked circle views joined
 * by gradient "subway" lines, with a text label under each, and turns taps on them into tier
 * selection. Each tier's state lives in the tierStates bit flags: 0x01 enabled, 0x02 selected,
 * 0x04 disabled. setSelectedLevel writes the 0x01 and 0x02 bits, while drawTiers derives the 0x04
 * bits from the account's service level and then repaints every tier from the flags. refreshTiers
 * feeds drawTiers from the account info, so callers change state first and refresh afterwards, and
 * nothing is painted while no account info is set. displayMode picks the colored (0), white (1) or
 * business (2) look.
 */
package com.evernote.ui.widget;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evernote.android.font.FontType;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.gtm.tests.TiersNoPlusTest;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.util.ColorUtil;
import com.evernote.util.CommonUtils;
import com.evernote.util.HandlerUtils;
import com.evernote.util.LocaleUtils;
import com.evernote.util.SystemServices;
import com.evernote.util.ViewUtils;
import com.obnevio.eldaren.R;
import anim.SimpleAnimatorListener;
import logging.TaggedLogger;
import tiers.ServiceLevel;

public class NewPricingTierView extends RelativeLayout {

    private static final TaggedLogger LOG = TaggedLogger.forName(NewPricingTierView.class.getSimpleName());
    private FontType regularFont = FontType.ROBOTO_REGULAR;
    private FontType mediumFont = FontType.ROBOTO_MEDIUM;
    /**
     * When true, taps and drawing treat tiers carrying the 0x04 disabled bit like other tiers.
     * When false, such taps are ignored and the tiers are painted faded.
     */
    protected boolean allowDisabledSelection = false;
    private boolean showCheckMark = true;
    /**
     * Source of the service level that drawTiers uses to disable lower tiers. It is null unless
     * the context is an EvernotePreferenceActivity with an account, or setAccountInfo has been
     * called.
     */
    private AppAccountInfo accountInfo;
    public ViewGroup textSection;
    /**
     * 0 is the colored look, 1 the white-on-dark look, and 2 the business look set by
     * showBusinessLayout. drawTiers, updateTierColors and updateTierIndicator each switch on this
     * value.
     */
    private int displayMode;
    private int whiteColor;
    private int whiteAlphaColor;
    private int transparentColor;
    private int basicColor;
    private int basicAlphaColor;
    private int plusColor;
    private int plusAlphaColor;
    private int premiumColor;
    private int premiumAlphaColor;
    private int proColor;
    private int proAlphaColor;
    private int proGoldColor;
    private int strokeWidth;
    private int activatedInset;
    /**
     * Holds the level last passed to drawTiers, which is the account's service level when the call
     * comes through refreshTiers. The check mark follows this value, while the 0x02 bit in
     * tierStates follows the tier passed to setSelectedLevel.
     */
    private ServiceLevel selectedLevel = ServiceLevel.BASIC;
    private Context context;
    private ViewGroup rootView;
    private ViewGroup tiersCircleSection;

    private View basicCircleBottom;
    private View basicCircleMiddle;
    private View basicCircleTop;
    protected TextView basicText;
    protected ViewGroup basicContainer;

    private View plusCircleBottom;
    private View plusCircleMiddle;
    private View plusCircleTop;
    protected TextView plusText;
    protected ViewGroup plusContainer;
    private View plusTextContainer;
    private View plusLayout;

    private View premiumCircleBottom;
    private View premiumCircleMiddle;
    private View premiumCircleTop;
    protected TextView premiumText;
    protected ViewGroup premiumContainer;

    private View proCircleBottom;
    private View proCircleMiddle;
    private View proCircleTop;
    protected TextView proText;
    protected ViewGroup proContainer;

    private View subwayLinePlus1;
    private View subwayLinePlus2;
    private View subwayLinePremium1;
    private View subwayLinePremium2;
    private View subwayLinePro1;
    private View subwayLinePro2;

    private boolean useCustomFonts;
    private boolean themeFlag;
    private boolean highlightSelected;
    private DisplayMetrics displayMetrics;

    /**
     * Indexed by ServiceLevel.getValue(). Every slot starts at 0x01 (enabled) except index 0 and
     * index 4, which start at 0. The BASIC-to-PRO loops skip the BUSINESS index.
     */
    protected int[] tierStates = {
            0,
            1, 1, 1, 0,
            1
    };

    /**
     * Shared by the containers and labels and by performTierClick. It compares the tapped view by
     * identity against the four containers and four labels.
     */
    private View.OnClickListener tierClickListener;

    public NewPricingTierView(Context context) {
        this(context, null);
    }

    public NewPricingTierView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewPricingTierView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ServiceLevel.PRO.getValue();
        tierClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceLevel newTier = ServiceLevel.PRO;

                // The layout itself is also registered with this listener, so a tap on it matches
                // none of these views and returns through the final else without changing
                // anything.
                if (v == basicContainer || v == basicText) {
                    newTier = ServiceLevel.BASIC;
                } else if (v == plusContainer || v == plusText) {
                    newTier = ServiceLevel.PLUS;
                } else if (v == premiumContainer || v == premiumText) {
                    newTier = ServiceLevel.PREMIUM;
                } else if (v == proContainer || v == proText) {
                    newTier = ServiceLevel.PRO;
                } else {
                    return;
                }

                // Selection is allowed when disabled tiers may be selected or the chosen tier is not disabled.
                if (allowDisabledSelection || (tierStates[newTier.getValue()] & 0x04) == 0) {
                    // State is written before the redraw, so refreshTiers paints the new 0x02 bit.
                    // The listener callbacks fire only after the view is repainted.
                    setSelectedLevel(newTier);
                    refreshTiers();

                    if (pricingTierListener != null) {
                        if (newTier == ServiceLevel.BASIC) {
                            pricingTierListener.onBasicSelected();
                        } else if (newTier == ServiceLevel.PLUS) {
                            pricingTierListener.onPlusSelected();
                        } else if (newTier == ServiceLevel.PREMIUM) {
                            pricingTierListener.onPremiumSelected();
                        } else if (newTier == ServiceLevel.PRO) {
                            pricingTierListener.onProSelected();
                        }
                    }
                }
            }
        };

        // This must be assigned before the getColor calls below, because getColor reads colors
        // through this field.
        this.context = context;
        if (context instanceof EvernotePreferenceActivity) {
            EvernotePreferenceActivity act = (EvernotePreferenceActivity) context;
            AbstractAccount activeAccount = act.getAccount();
            if (activeAccount != null) {
                accountInfo = activeAccount.getAccountInfo();
            }
        }

        this.whiteColor = getColor(R.color.yxcommon_day_ffffff);
        this.whiteAlphaColor = getColor(R.color.white_alpha);
        this.transparentColor = getColor(R.color.transparent);
        this.basicColor = getColor(R.color.basic_tier_gray);
        this.basicAlphaColor = getColor(R.color.basic_tier_gray_alpha);
        this.plusColor = getColor(R.color.plus_tier_blue);
        this.plusAlphaColor = getColor(R.color.plus_tier_blue_alpha);
        this.premiumColor = getColor(R.color.premium_tier_green);
        this.premiumAlphaColor = getColor(R.color.premium_tier_green_alpha);
        this.proColor = getColor(R.color.pro_tier_ship_gray);
        this.proAlphaColor = getColor(R.color.pro_tier_ship_gray_alpha);
        this.proGoldColor = getColor(R.color.pro_light_gold);

        // The stroke width is used for every circle ring. Disabled tiers in the colored mode use
        // three times this width.
        strokeWidth = this.context.getResources().getDimensionPixelOffset(
                R.dimen.pricing_stroke_width);
        // The inset is applied on all four sides of the check icon in the white mode, so the icon
        // sits inside the top circle.
        activatedInset = this.context.getResources().getDimensionPixelOffset
                (R.dimen.pricing_activated_state_inner_bounds);
        displayMetrics = new DisplayMetrics();

        WindowManager windowManager = SystemServices.getWindowManager(this.context);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        // Get the root ViewGroups
        rootView = (ViewGroup) ((LayoutInflater) context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE)).inflate(R.layout.new_pricing_tiers_map, null);
        tiersCircleSection = rootView.findViewById(R.id.tiers_circle_section);

        // Get the view elements needed for everything
        basicCircleBottom = rootView.findViewById(R.id.basic_circle_bottom);
        basicCircleMiddle = rootView.findViewById(R.id.basic_circle_middle);
        basicCircleTop = rootView.findViewById(R.id.basic_circle_top);
        basicText = rootView.findViewById(R.id.basic_text);
        basicContainer = rootView.findViewById(R.id.basic_container);

        plusCircleBottom = rootView.findViewById(R.id.plus_circle_bottom);
        plusCircleMiddle = rootView.findViewById(R.id.plus_circle_middle);
        plusCircleTop = rootView.findViewById(R.id.plus_circle_top);
        plusText = rootView.findViewById(R.id.plus_text);
        plusContainer = rootView.findViewById(R.id.plus_container);
        plusTextContainer = rootView.findViewById(R.id.plus_text_container);
        plusLayout = rootView.findViewById(R.id.plus_layout);

        premiumCircleBottom = rootView.findViewById(R.id.premium_circle_bottom);
        premiumCircleMiddle = rootView.findViewById(R.id.premium_circle_middle);
        premiumCircleTop = rootView.findViewById(R.id.premium_circle_top);
        premiumText = rootView.findViewById(R.id.premium_text);
        premiumContainer = rootView.findViewById(R.id.premium_container);

        proCircleBottom = rootView.findViewById(R.id.pro_circle_bottom);
        proCircleMiddle = rootView.findViewById(R.id.pro_circle_middle);
        proCircleTop = rootView.findViewById(R.id.pro_circle_top);
        proText = rootView.findViewById(R.id.pro_text);
        proContainer = rootView.findViewById(R.id.pro_container);

        TextView[] textViews = new TextView[]{
                basicText,
                plusText,
                premiumText,
                proText
        };

        for (TextView v : textViews) {
            if (v != null) {
                // Labels get 15sp in a Chinese-country locale and 12sp elsewhere. The null check
                // keeps a layout that lacks a label from failing here.
                v.setTextSize(TypedValue.COMPLEX_UNIT_SP, LocaleUtils.isChineseCountry() ? 15 : 12);
            }
        }

        textSection = rootView.findViewById(R.id.text_section);

        subwayLinePlus1 = rootView.findViewById(R.id.subway_line_plus1);
        subwayLinePlus2 = rootView.findViewById(R.id.subway_line_plus2);
        subwayLinePremium1 = rootView.findViewById(R.id.subway_line_premium1);
        subwayLinePremium2 = rootView.findViewById(R.id.subway_line_premium2);
        subwayLinePro1 = rootView.findViewById(R.id.subway_line_pro1);
        subwayLinePro2 = rootView.findViewById(R.id.subway_line_pro2);

        // This goes through the override below, which also attaches the listener to the four
        // containers and four labels. That is why it must run after they are looked up.
        setOnClickListener(tierClickListener);

        // The indices read here refer to positions in CommonUtils.selectableLevelAttrs: 0 is
        // custom fonts (default false), 1 is highlight of the selected tier (default true), and 2
        // is the day theme (default true). A false day theme gives display mode 1.
        TypedArray a = context.obtainStyledAttributes(attrs, CommonUtils.selectableLevelAttrs);
        useCustomFonts = a.getBoolean(0, false);
        themeFlag = a.getBoolean(2, true);
        highlightSelected = a.getBoolean(1, true);
        displayMode = themeFlag ? 0 : 1;
        a.recycle();

        // This paints only when accountInfo was found above. Otherwise the tiers stay in their
        // inflated look until setAccountInfo supplies account info.
        refreshTiers();
        addView(rootView, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
    }

    /**
     * Nothing is painted in the layout editor or without account info. Otherwise drawTiers
     * recomputes the disabled bits from the account's current service level on each call.
     */
    public void refreshTiers() {
        if (isInEditMode()) {
            return;
        }

        if (accountInfo != null) {
            drawTiers(accountInfo.getServiceLevel());
        }
    }

    /**
     * The tier passed in sets the disabled bits and the check-marked tier. The 0x01 and 0x02 bits
     * already in tierStates decide how each tier that is not disabled is drawn. The method then
     * paints shared label colors by mode, then each tier in turn.
     */
    public void drawTiers(final ServiceLevel currentSelection) {
        if (isInEditMode()) {
            return;
        }

        if (rootView == null) {
            LOG.warnWithThrowable("drawTiers - mRootView is null; aborting!", null);
            return;
        }

        selectedLevel = currentSelection;

        // We use a hierarchical structure for tiers. If the client selected level of Pro, all tiers before Pro are
        // Disabled(0x4). If the client selected level of Premium, all tiers before Premium are disabled. So on and so
        // forth.
        for (int nCountLevel = ServiceLevel.BASIC.getValue(); nCountLevel < selectedLevel.getValue(); nCountLevel++) {
            // For example, with currentSelection PREMIUM, BASIC and PLUS get 0x04. A later tap on
            // BASIC is then ignored while allowDisabledSelection is false.
            tierStates[nCountLevel] |= 0x4;
        }

        // The selected tier and all tiers after it are not disabled (!0x4).
        for (int nCountLevel = selectedLevel.getValue(); nCountLevel < tierStates.length; nCountLevel++) {
            tierStates[nCountLevel] &= ~0x4;
        }

        if (this.useCustomFonts) {
            TextView[] tierTextViews = new TextView[]{
                    basicText,
                    plusText,
                    premiumText,
                    null,
                    proText
            };

            // Label i is matched against tierStates[i + 1], so the null slot pairs with index 4
            // and proText with index 5. Only a state of exactly 2, selected with no other bit set,
            // gets the medium font.
            for (int tierNum = 0; tierNum < tierTextViews.length; tierNum++) {
                TextView textView = tierTextViews[tierNum];

                if (textView != null) {
                    if (tierStates[tierNum + 1] == 2) {
                        textView.setTypeface(mediumFont.getTypeface(getContext()));
                    } else {
                        textView.setTypeface(regularFont.getTypeface(getContext()));
                    }
                }
            }
        }

        // Hiding happens on every draw while the test is on. No path in this view sets these views
        // back to VISIBLE.
        if (TiersNoPlusTest.disablePlusTier()) {
            plusLayout.setVisibility(View.GONE);
            plusTextContainer.setVisibility(View.GONE);
        }

        switch (displayMode) {
            case 0:
                basicText.setTextColor(basicColor);
                plusText.setTextColor(plusColor);
                premiumText.setTextColor(premiumColor);
                proText.setTextColor(proColor);
                break;

            case 1:
                basicText.setTextColor(whiteColor);
                plusText.setTextColor(whiteColor);
                premiumText.setTextColor(whiteColor);
                proText.setTextColor(whiteColor);

                // In the white mode all six connecting lines take the thin height and one
                // translucent white, replacing the gradients that updateTierColors draws in mode
                // 0.
                int y = context.getResources().getDimensionPixelOffset(R.dimen.pricing_tier_line_height_thin);

                subwayLinePlus1.getLayoutParams().height = y;
                subwayLinePlus1.setBackgroundColor(whiteAlphaColor);

                subwayLinePlus2.getLayoutParams().height = y;
                subwayLinePlus2.setBackgroundColor(whiteAlphaColor);

                subwayLinePremium1.getLayoutParams().height = y;
                subwayLinePremium1.setBackgroundColor(whiteAlphaColor);

                subwayLinePremium2.getLayoutParams().height = y;
                subwayLinePremium2.setBackgroundColor(whiteAlphaColor);

                subwayLinePro1.getLayoutParams().height = y;
                subwayLinePro1.setBackgroundColor(whiteAlphaColor);

                subwayLinePro2.getLayoutParams().height = y;
                subwayLinePro2.setBackgroundColor(whiteAlphaColor);
                break;

            case 2:
                // In the business mode the tier containers disappear and the circle row is made
                // INVISIBLE, so it still keeps its layout space. The per-tier loop below still
                // runs on the hidden views.
                setTextSectionColor();
                basicContainer.setVisibility(View.GONE);
                plusContainer.setVisibility(View.GONE);
                premiumContainer.setVisibility(View.GONE);
                proContainer.setVisibility(View.GONE);
                tiersCircleSection.setVisibility(View.INVISIBLE);
                break;
        }

        for (int index = ServiceLevel.BASIC.getValue(); index <= ServiceLevel.PRO.getValue(); index++) {
            // getTierViews has no branch for BUSINESS, so its TierViews fields would stay null.
            if (index == ServiceLevel.BUSINESS.getValue()) {
                continue;
            }

            TierViews tierViews = getTierViews(index);
            // Each pass starts from hidden circles and zero margins, so only the branches below
            // decide what shows. The check-mark step alone gives a container side margins again.
            tierViews.circleBottom.setVisibility(View.INVISIBLE);
            tierViews.circleMiddle.setVisibility(View.INVISIBLE);
            tierViews.circleTop.setVisibility(View.INVISIBLE);
            ((MarginLayoutParams) tierViews.container.getLayoutParams()).setMargins(0, 0, 0, 0);
            int state = tierStates[index];

            // Something has been dis/enabled - e.g. we are now on a PLUS account
            // and when first launching the pricing activity, we want to be sure
            // it's visible to the user that they CAN'T select BASIC
            // Disable any disabled options, or be sure the enabled option is
            // colored properly if it has not been completely disabled.
            if (!allowDisabledSelection) {
                // A state with the disabled bit takes this path even if 0x01 or 0x02 is also set,
                // so a disabled tier is never drawn as selected while disabled selection is off.
                if ((state & 0x04) > 0) {
                    TierViews tierViews2 = getTierViews(index);

                    switch (displayMode) {
                        case 0:
                            // In mode 0 the done flag has no effect inside updateTierColors. This
                            // call paints the normal circles and the incoming gradient, and the
                            // lines below then overwrite the middle circle and the label with a
                            // faded color.
                            updateTierColors(index, true);

                            if (index == ServiceLevel.BASIC.getValue()) {
                                int blend = getColor(R.color.basic_tier_gray_disabled);
                                // BASIC uses its own disabled gray for both the circle and the
                                // label. Other tiers use their alpha color, and the stroke is
                                // transparent and three times the normal width.
                                setColorAndStroke(tierViews2.circleMiddle, blend, strokeWidth * 3,

                                        transparentColor);
                                tierViews2.text.setTextColor(blend);
                            } else {
                                setColorAndStroke(tierViews2.circleMiddle, tierViews2.alphaColor, strokeWidth * 3,
                                        transparentColor);
                                tierViews2.text.setTextColor(tierViews2.alphaColor);
                            }

                            tierViews2.circleMiddle.setVisibility(View.VISIBLE);
                            break;

                        case 1:
                            // In the white mode a disabled tier shows only a translucent white
                            // middle circle and label. The bottom circle stays hidden.
                            setColorAndStroke(tierViews2.circleMiddle, whiteAlphaColor, strokeWidth, transparentColor);
                            tierViews2.circleBottom.setVisibility(View.INVISIBLE);
                            tierViews2.circleMiddle.setVisibility(View.VISIBLE);
                            tierViews2.text.setTextColor(whiteAlphaColor);
                            break;
                    }
                } else if ((state & 0x01) > 0) {
                    updateTierColors(index, false);
                } else if ((state & 0x02) > 0) {
                    updateTierIndicator(index, false);
                }
            } else {
                // With disabled selection allowed, the disabled bit only becomes the done flag,
                // which dims the circles in the white mode. State 0x05 therefore draws as enabled
                // and 0x06 as selected.
                if ((state & 0x01) > 0) {
                    updateTierColors(index, (state & 0x04) > 0);
                } else if ((state & 0x02) > 0) {
                    updateTierIndicator(index, (state & 0x04) > 0);
                }
            }

            // The check mark goes on the tier passed to drawTiers, not on the tier holding the
            // 0x02 bit, so the two can differ after a tap.
            if (showCheckMark && selectedLevel.getValue() == index) {
                TierViews tierViews3 = getTierViews(index);
                Drawable plusDrawable = context.getResources().getDrawable(R.drawable
                        .ic_tier_check);
                Drawable circleDrawable = context.getResources().getDrawable(R.drawable
                        .circle_transp_checkmark);
                Drawable layerDrawable;

                switch (displayMode) {
                    case 0:
                        // The check drawable is tinted white and then with the tier color before
                        // it replaces the middle circle. The bottom ring is white with a stroke in
                        // the tier color, or in the alpha color for BASIC.
                        if (highlightSelected) {
                            ColorUtil.tintDrawable(circleDrawable, whiteColor, false);
                            ColorUtil.tintDrawable(circleDrawable, tierViews3.color, false);
                            ViewUtils.setBackgroundSafe(tierViews3.circleMiddle, circleDrawable);
                            tierViews3.circleMiddle.setVisibility(View.VISIBLE);
                            setColorAndStroke(tierViews3.circleBottom, whiteColor, strokeWidth,
                                    index == ServiceLevel.BASIC.getValue() ? tierViews3.alphaColor : tierViews3.color);

                            MarginLayoutParams params = (MarginLayoutParams)
                                    tierViews3.container.getLayoutParams();
                            // These margins are the only ones left after the reset at the top of
                            // the loop, so the check-marked tier alone is spaced out.
                            params.leftMargin = getResources().getDimensionPixelOffset(R.dimen
                                    .pricing_circle_margin_leftright);
                            params.rightMargin = getResources().getDimensionPixelOffset(R.dimen
                                    .pricing_circle_margin_leftright);
                        }
                        break;

                    case 1:
                        if (highlightSelected) {
                            Drawable drawable;

                            // When the tier's state is exactly 2 (selected, not disabled), the
                            // circle drawable goes on the top circle as it is. Otherwise the check
                            // icon is wrapped in a LayerDrawable inset by activatedInset on every
                            // side.
                            if (tierStates[index] == 2) {
                                drawable = circleDrawable;
                            } else {
                                drawable = plusDrawable;
                            }

                            ColorUtil.tintDrawable(drawable, whiteColor, false);
                            layerDrawable = new LayerDrawable(new Drawable[]{drawable});
                            ((LayerDrawable) layerDrawable).setLayerInset(0, activatedInset, activatedInset,
                                    activatedInset, activatedInset);

                            if (tierStates[index] == 2) {
                                ViewUtils.setBackgroundSafe(tierViews3.circleTop, drawable);
                            } else {
                                ViewUtils.setBackgroundSafe(tierViews3.circleTop, layerDrawable);
                            }
                            tierViews3.circleTop.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Business mode stays until setColorTheme sets mode 0 or 1. The repaint needs account info,
     * like any refreshTiers call.
     */
    public void showBusinessLayout() {
        displayMode = 2;
        refreshTiers();
    }

    /**
     * This reads through the context field, so it can only be called after the constructor has
     * stored the context.
     */
    public int getColor(int resId) {
        return context.getResources().getColor(resId);
    }

    /**
     * Maps a tier value to the views and colors of that tier.
     */
    private TierViews getTierViews(int tier) {
        TierViews views = new TierViews();

        if (tier == ServiceLevel.BASIC.getValue()) {
            ServiceLevel.BASIC.name();
            views.color = basicColor;
            views.alphaColor = basicAlphaColor;
            views.circleBottom = basicCircleBottom;
            views.circleMiddle = basicCircleMiddle;
            views.circleTop = basicCircleTop;
            views.text = basicText;
            views.container = basicContainer;
        } else if (tier == ServiceLevel.PLUS.getValue()) {
            ServiceLevel.PLUS.name();
            views.color = plusColor;
            views.alphaColor = plusAlphaColor;
            views.circleBottom = plusCircleBottom;
            views.circleMiddle = plusCircleMiddle;
            views.circleTop = plusCircleTop;
            views.subwayLine1 = subwayLinePlus1;
            views.subwayLine2 = subwayLinePlus2;
            views.text = plusText;
            views.container = plusContainer;
        } else if (tier == ServiceLevel.PREMIUM.getValue()) {
            ServiceLevel.PREMIUM.name();
            views.color = premiumColor;
            views.alphaColor = premiumAlphaColor;
            views.circleBottom = premiumCircleBottom;
            views.circleMiddle = premiumCircleMiddle;
            views.circleTop = premiumCircleTop;
            views.subwayLine1 = subwayLinePremium1;
            views.subwayLine2 = subwayLinePremium2;
            views.text = premiumText;
            views.container = premiumContainer;
        } else if (tier == ServiceLevel.PRO.getValue()) {
            ServiceLevel.PRO.name();
            views.color = proColor;
            views.alphaColor = proAlphaColor;
            views.circleBottom = proCircleBottom;
            views.circleMiddle = proCircleMiddle;
            views.circleTop = proCircleTop;
            views.subwayLine1 = subwayLinePro1;
            views.subwayLine2 = subwayLinePro2;
            views.text = proText;
            views.container = proContainer;
        }

        return views;
    }

    /**
     * This holds the views and colors of one tier, so drawing code can treat any tier the same way
     * once getTierViews has filled it in.
     */
    private class TierViews {
        public int color;
        public int alphaColor;
        public View circleBottom;
        public View circleMiddle;
        public View circleTop;
        public View subwayLine1;
        public View subwayLine2;
        public TextView text;
        public ViewGroup container;
    }

    /**
     * Updates all colors for a tier.
     */
    private void updateTierColors(int tier, boolean done) {
        int colorEnd;
        TierViews tierViews = getTierViews(tier);

        switch (displayMode) {
            case 0:
                if (highlightSelected) {
                    setColorAndStroke(tierViews.circleBottom, whiteColor, strokeWidth,
                            whiteColor);
                    setColorAndStroke(tierViews.circleMiddle, whiteColor, strokeWidth,
                            tierViews.color);
                } else {
                    setColorAndStroke(tierViews.circleBottom, transparentColor, strokeWidth,
                            transparentColor);
                    setColorAndStroke(tierViews.circleMiddle, transparentColor, strokeWidth,
                            tierViews.color);
                }

                tierViews.circleBottom.setVisibility(View.VISIBLE);
                tierViews.circleMiddle.setVisibility(View.VISIBLE);
                tierViews.text.setTextColor(tierViews.color);
                if (tierViews.subwayLine1 != null && tierViews.subwayLine2 != null) {
                    int colorStart;
                    float f1 = 0.5f;
                    int colorMid;

                    colorEnd = tierViews.color;

                    // The start color depends on whether BASIC is disabled. For PLUS with BASIC
                    // disabled, the line starts at the disabled gray and the midpoint blend ratio
                    // drops from 0.5 to 0.4.
                    if ((tier - 1) == ServiceLevel.BASIC.getValue()) {
                        // check if basic should be gray
                        if ((tierStates[tier - 1] & 0x04) > 0) {
                            colorStart = getColor(R.color.basic_tier_gray_disabled_gradient);
                            f1 = .4f;
                        } else { // basic is not disabled
                            colorStart = getTierViews(tier - 1).alphaColor;
                        }
                    } else { // previous tier is not basic
                        // When the index before this tier is BUSINESS, the gradient starts from
                        // the tier two back, so PRO's line starts at PREMIUM's color.
                        colorStart = getTierViews((tier - 1) == ServiceLevel.BUSINESS.getValue() ? tier - 2 : tier - 1).color;
                    }

                    colorMid = ColorUtil.blendColors(colorStart, colorEnd, f1);
                    GradientDrawable sub1 = new GradientDrawable(GradientDrawable
                            .Orientation.LEFT_RIGHT, new int[]{colorStart, colorMid});
                    GradientDrawable sub2 = new GradientDrawable(GradientDrawable
                            .Orientation.LEFT_RIGHT, new int[]{colorMid, colorEnd});
                    ViewUtils.setBackgroundSafe(tierViews.subwayLine1, sub1);
                    ViewUtils.setBackgroundSafe(tierViews.subwayLine2, sub2);
                }
                break;

            case 1:
                setColorAndStroke(tierViews.circleBottom, transparentColor, strokeWidth,
                        transparentColor);
                setColorAndStroke(tierViews.circleMiddle, transparentColor, strokeWidth,
                        whiteColor);

                tierViews.circleBottom.setVisibility(View.VISIBLE);
                tierViews.circleMiddle.setVisibility(View.VISIBLE);

                if (done) {
                    tierViews.circleBottom.setAlpha(.54f);
                    tierViews.circleMiddle.setAlpha(.54f);
                } else {
                    tierViews.circleBottom.setAlpha(1f);
                    tierViews.circleMiddle.setAlpha(1f);
                }
                break;

            default:
                return;
        }
    }

    /**
     * Sets circle drawable with outer stroke.
     *
     * @param drawable    View to style as a circle
     * @param fillColor   Fill Color
     * @param strokeWidth Stroke width
     * @param strokeColor Stroke Color
     */
    public static void setColorAndStroke(View drawable, int fillColor, int strokeWidth, int strokeColor) {
        GradientDrawable solidDrawable = new GradientDrawable();
        solidDrawable.setShape(GradientDrawable.OVAL);
        solidDrawable.setColor(fillColor);
        solidDrawable.setStroke(strokeWidth, strokeColor);

        ViewUtils.setBackgroundSafe(drawable, solidDrawable);
    }

    /**
     * Performs the click of the given tier's container.
     */
    public void performTierClick(ServiceLevel level) {
        if (level == ServiceLevel.BASIC) {
            tierClickListener.onClick(basicContainer);
        } else if (level == ServiceLevel.PLUS) {
            tierClickListener.onClick(plusContainer);
        } else if (level == ServiceLevel.PREMIUM) {
            tierClickListener.onClick(premiumContainer);
        } else if (level == ServiceLevel.PRO) {
            tierClickListener.onClick(proContainer);
        }
    }

    public void setAccountInfo(AppAccountInfo info) {
        // Passing the same reference again does nothing. A new value, including null, triggers a
        // delayed refresh, and with null that refresh paints nothing.
        if (this.accountInfo == info) {
            return;
        }

        accountInfo = info;
        // The refresh runs 10 ms later rather than at once, so several state changes made in the
        // meantime are painted together.
        HandlerUtils.postDelayed(10L, true, new Runnable() {
            @Override
            public void run() {
                refreshTiers();
            }
        });
    }

    /**
     * @param allow - If set to true on a view, disabled views can be selected. If set to false, disabled options for
     *              a view cannot be selected.
     */
    public void setAllowDisabledSelection(boolean allow) {
        allowDisabledSelection = allow;
    }

    /**
     * This maps day to mode 0 and night to mode 1, leaving business mode as well, and repaints
     * only when account info is present.
     */
    public void setColorTheme(boolean isDay) {
        this.themeFlag = isDay;
        displayMode = !isDay ? 1 : 0;

        refreshTiers();
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);

        if (listener != null) {
            View[] views = new View[]{
                    basicContainer, plusContainer, premiumContainer, proContainer,
                    basicText, plusText, premiumText, proText
            };

            for (View v : views) {
                v.setOnClickListener(listener);
            }
        }
    }

    /**
     * This is notified once per accepted selection, after the repaint. It may be null, in which
     * case selection still updates the view.
     */
    protected PricingTierListener pricingTierListener;

    public void setOnPricingTierViewClickListener(PricingTierListener listener) {
        pricingTierListener = listener;
    }

    public interface PricingTierListener {
        void onBasicSelected();

        void onPlusSelected();

        void onPremiumSelected();

        void onProSelected();
    }

    /**
     * Only tierStates changes here, and the selectedLevel field is left as it is. Call
     * refreshTiers to see the result. For example, choosing PLUS leaves a disabled BASIC at 0x05
     * and gives PLUS 0x02, or 0x06 if PLUS was disabled.
     */
    public void setSelectedLevel(ServiceLevel newLevel) {
        for (int index = ServiceLevel.BASIC.getValue(); index <= ServiceLevel.PRO.getValue(); index++) {
            if (index == ServiceLevel.BUSINESS.getValue()) {
                continue;
            }

            // Keep only the disabled bit, then mark the tier as selected or enabled.
            tierStates[index] &= 0x04;

            if (index == newLevel.getValue()) {
                tierStates[index] |= 0x02;
            } else {
                tierStates[index] |= 0x01;
            }
        }
    }

    public void setShowCheckMark(boolean val) {
        showCheckMark = val;
    }

    /**
     * The three lower tiers get gray labels and PRO gets gold. This is used only by the business
     * mode in drawTiers.
     */
    public void setTextSectionColor() {
        basicText.setTextColor(getColor(R.color.gray_9a));
        plusText.setTextColor(getColor(R.color.gray_9a));
        premiumText.setTextColor(getColor(R.color.gray_9a));
        proText.setTextColor(getColor(R.color.pro_light_gold));
    }

    /**
     * Cancelling first stops a pulse still running on the same circle from interfering. The top
     * circle is made a solid white dot that fades from 0 to 0.5 alpha over 750 ms after the delay,
     * then back to 0 over 750 ms. It is left VISIBLE at alpha 0 with the white background.
     */
    private void animateTierPulse(int tier, long delay) {
        final TierViews tierViews = getTierViews(tier);
        tierViews.circleTop.animate().cancel();
        tierViews.circleTop.setVisibility(View.VISIBLE);
        setColorAndStroke(tierViews.circleTop, whiteColor, strokeWidth, whiteColor);
        tierViews.circleTop.setAlpha(0.0f);
        tierViews.circleTop.animate().alpha(0.5f).setDuration(750).setStartDelay(delay).setListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener is cleared so this fade-out does not start another one when it
                // ends. The start delay is reset so the fade-out follows at once instead of
                // waiting a second time.
                tierViews.circleTop.animate().setListener(null).setStartDelay(0).alpha(0.0f).setDuration(750).start();
            }
        }).start();
    }

    /**
     * Pulses start 500 ms apart. With startDelay 200 they begin at 200, 700, 1200 and 1700 ms, and
     * each lasts 1500 ms, so neighbouring pulses overlap.
     */
    public void startAnimations(long startDelay) {
        animateTierPulse(ServiceLevel.BASIC.getValue(), startDelay);
        animateTierPulse(ServiceLevel.PLUS.getValue(), 500 + startDelay);
        animateTierPulse(ServiceLevel.PREMIUM.getValue(), 1000 + startDelay);
        animateTierPulse(ServiceLevel.PRO.getValue(), 1500 + startDelay);
    }

    /**
     * The base rings come from updateTierColors. In the white mode a solid top dot is added, gold
     * for PRO and white otherwise, dimmed to 0.54 alpha when done. proText is recolored whatever
     * tier is passed: gold when the tier is PRO, white otherwise.
     */
    private void updateTierIndicator(int tier, boolean done) {
        TierViews tierViews = getTierViews(tier);
        updateTierColors(tier, done);

        switch (displayMode) {
            case 1:
                proText.setTextColor(tier == ServiceLevel.PRO.getValue() ? proGoldColor : whiteColor);

                int circleTopColor = tier == ServiceLevel.PRO.getValue() ? proGoldColor : whiteColor;
                GradientDrawable solidDrawable = new GradientDrawable();
                solidDrawable.setShape(GradientDrawable.OVAL);
                solidDrawable.setColor(circleTopColor);

                ViewUtils.setBackgroundSafe(tierViews.circleTop, solidDrawable);
                tierViews.circleTop.setVisibility(View.VISIBLE);

                if (done) {
                    tierViews.circleTop.setAlpha(.54f);
                } else {
                    tierViews.circleTop.setAlpha(1f);
                }
                break;

            default:
                break;
        }
    }
}
