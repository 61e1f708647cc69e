/*
 * Draws a three-tier selector (basic, plus, premium) as circles joined by line segments, with a
 * label under each tier, and reports taps on a tier to a TierSelectionListener. The constructor
 * inflates the layout, looks up every circle, line and label, reads theme flags from XML
 * attributes, and draws once. Per-tier state lives in the tierStates bit-flag array. drawTiers
 * sets or clears the disabled bit from a service level, and setSelectedLevel sets the filled bit
 * on one tier and the enabled bit on the others. The per-tier loop in drawTiers turns those flags
 * plus tierMode into drawables through applyTierColors and applyTierFill, but updateTiers redraws
 * only once an account is known.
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
import com.evernote.util.SystemServices;
import com.evernote.util.ViewUtils;
import com.obnevio.eldaren.R;

import animation.AnimatorEndListener;
import logging.TaggedLogger;
import tiers.ServiceLevel;

public class PricingTierView extends RelativeLayout {

    private static final TaggedLogger logger = TaggedLogger.forName("PricingTierView");

    private FontType regularTypeface = FontType.ROBOTO_REGULAR;
    private FontType mediumTypeface = FontType.ROBOTO_MEDIUM;

    /**
     * When true, clicks on disabled tiers still select them, and drawTiers sends disabled tiers
     * down the enabled/filled paths with a disabled flag instead of the greyed-out look; that flag
     * only dims circles in the light theme.
     */
    protected boolean allowDisabledSelection = false;

    /**
     * Determines whether to show a checkmark over the selected tier
     *
     * @see {@link #setShowCheckMark(boolean)}
     */
    private boolean showCheckMark = true;

    /**
     * Assigned only in drawTiers, so the check mark follows the level passed there (the account's
     * level via updateTiers), not the tier last clicked; setSelectedLevel changes only tierStates.
     */
    private ServiceLevel selectedLevel = ServiceLevel.BASIC;
    /**
     * Bit flags per tier, indexed by ServiceLevel.getValue() and combining TIER_STATE_DISABLED
     * (4), TIER_STATE_FILLED (2) and TIER_STATE_ENABLED (1). The enable loop in drawTiers walks to
     * the array's full length of 5, not just the three drawn tiers.
     */
    protected int[] tierStates = {0, 1, 1, 1, 1};
    /**
     * Colors and pixel sizes resolved once in the constructor; theme switches later reuse these
     * values rather than reloading resources.
     */
    private int whiteColor, whiteAlphaColor, transparentColor, basicColor, plusColor, premiumColor, premiumAlphaColor,
            strokeWidth, basicAlphaColor, plusAlphaColor, activatedInset;
    private ViewGroup circleSection;
    private View basicCircleBottom, basicCircleMiddle, basicCircleTop;
    protected TextView basicText;
    protected ViewGroup basicContainer;
    private View plusCircleBottom, plusCircleMiddle, plusCircleTop;
    protected TextView plusText;
    protected ViewGroup plusContainer;
    private View plusTextContainer;
    private View plusLayout;
    private View premiumCircleBottom, premiumCircleMiddle, premiumCircleTop;
    protected TextView premiumText;
    protected ViewGroup premiumContainer;
    public ViewGroup textSection;
    private View plusLine1, plusLine2, premiumLine1, premiumLine2;
    private Context context;
    private ViewGroup rootView;
    private AppAccountInfo account;
    /**
     * Maps the clicked container or label to its tier; any other view that carries this listener,
     * such as this layout itself, falls through to the early return.
     */
    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ServiceLevel clickedTier = null;
            if (v == basicContainer || v == basicText) {
                clickedTier = ServiceLevel.BASIC;
            } else if (v == plusContainer || v == plusText) {
                clickedTier = ServiceLevel.PLUS;
            } else if (v == premiumContainer || v == premiumText) {
                clickedTier = ServiceLevel.PREMIUM;
            } else {
                return;
            }

            // A disabled tier has bit 4 set, so for state 5, 5 & 4 = 4 is above 0 and the click is
            // ignored unless allowDisabledSelection is true.
            if (allowDisabledSelection || (tierStates[clickedTier.getValue()] & TIER_STATE_DISABLED) <= 0) {
                // Flags are updated first so the redraw in updateTiers sees them, and the listener
                // is told only after that redraw; if no account is set, updateTiers draws nothing
                // and only the flags change.
                setSelectedLevel(clickedTier);
                updateTiers();
                if (tierSelectionListener != null) {
                    if (clickedTier == ServiceLevel.BASIC) {
                        tierSelectionListener.onBasicSelected();
                    } else if (clickedTier == ServiceLevel.PLUS) {
                        tierSelectionListener.onPlusSelected();
                    } else if (clickedTier == ServiceLevel.PREMIUM) {
                        tierSelectionListener.onPremiumSelected();
                    }
                }
            }
        }
    };
    private boolean useTierTypeface;
    private boolean darkTheme;
    private DisplayMetrics mDisplayMetrics;

    /**
     * Sets how tiers will be highlighted
     */
    private boolean highlightStroke;

    // 0 = dark (black), 1 = light (white), 2 = disabled mode
    private int tierMode;

    /**
     * Holds one tier's colors and views as chosen by getTierViews; for the basic tier leftLine and
     * rightLine stay null, which applyTierColors checks before drawing line gradients.
     */
    private class TierViews {
        public int tierColor, faintColor;
        public View bottomCircle, middleCircle, topCircle;
        public View leftLine, rightLine;
        public TextView label;
        public ViewGroup container;
    }

    public PricingTierView(final Context context) {
        this(context, null);
    }

    public PricingTierView(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PricingTierView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ServiceLevel.PREMIUM.getValue();

        this.context = context;
        // The account comes from the hosting activity only when the context is that activity;
        // otherwise it stays null until setAccountInfo supplies one, and no tiers are drawn before
        // then.
        if (context instanceof EvernotePreferenceActivity) {
            AbstractAccount originalAccount = ((EvernotePreferenceActivity) context).getAccount();
            if (originalAccount != null) account = originalAccount.getAccountInfo();
        }
        whiteColor = getColor(R.color.yxcommon_day_ffffff);
        whiteAlphaColor = getColor(R.color.white_alpha);
        transparentColor = getColor(R.color.transparent);
        basicColor = getColor(R.color.basic_tier_gray);
        basicAlphaColor = getColor(R.color.basic_tier_gray_alpha);
        plusColor = getColor(R.color.plus_tier_blue);
        plusAlphaColor = getColor(R.color.plus_tier_blue_alpha);
        premiumColor = getColor(R.color.premium_tier_green);
        premiumAlphaColor = getColor(R.color.premium_tier_green_alpha);
        strokeWidth = context.getResources().getDimensionPixelOffset(R.dimen.pricing_stroke_width);
        activatedInset = context.getResources().getDimensionPixelOffset(R.dimen
                .pricing_activated_state_inner_bounds);

        mDisplayMetrics = new DisplayMetrics();
        WindowManager windowManager = SystemServices.getWindowManager(context);
        windowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout root's own layout_ attributes are not applied;
        // addView below gives it WRAP_CONTENT in both directions.
        rootView = (ViewGroup) inflater.inflate(R.layout.pricing_tiers_map, null);
        circleSection = (ViewGroup) rootView.findViewById(R.id.tiers_circle_section);
        basicCircleBottom = rootView.findViewById(R.id.basic_circle_bottom);
        basicCircleMiddle = rootView.findViewById(R.id.basic_circle_middle);
        basicCircleTop = rootView.findViewById(R.id.basic_circle_top);
        basicText = (TextView) rootView.findViewById(R.id.basic_text);
        basicContainer = (ViewGroup) rootView.findViewById(R.id.basic_container);
        plusCircleBottom = rootView.findViewById(R.id.plus_circle_bottom);
        plusCircleMiddle = rootView.findViewById(R.id.plus_circle_middle);
        plusCircleTop = rootView.findViewById(R.id.plus_circle_top);
        plusText = (TextView) rootView.findViewById(R.id.plus_text);
        plusContainer = (ViewGroup) rootView.findViewById(R.id.plus_container);
        plusTextContainer = rootView.findViewById(R.id.plus_text_container);
        plusLayout = rootView.findViewById(R.id.plus_layout);
        premiumCircleBottom = rootView.findViewById(R.id.premium_circle_bottom);
        premiumCircleMiddle = rootView.findViewById(R.id.premium_circle_middle);
        premiumCircleTop = rootView.findViewById(R.id.premium_circle_top);
        premiumText = (TextView) rootView.findViewById(R.id.premium_text);
        premiumContainer = (ViewGroup) rootView.findViewById(R.id.premium_container);
        textSection = (ViewGroup) rootView.findViewById(R.id.text_section);
        plusLine1 = rootView.findViewById(R.id.subway_line_plus1);
        plusLine2 = rootView.findViewById(R.id.subway_line_plus2);
        premiumLine1 = rootView.findViewById(R.id.subway_line_premium1);
        premiumLine2 = rootView.findViewById(R.id.subway_line_premium2);

        // Must run after every child lookup, because the overridden setOnClickListener attaches
        // the listener to the three containers and three labels.
        setOnClickListener(clickListener);

        // Attribute index 0 selects useTierTypeface (default false), 1 highlightStroke (default
        // true) and 2 darkTheme (default true); a dark theme maps to tierMode 0 and a light one to
        // 1.
        TypedArray a = context.obtainStyledAttributes(attrs, CommonUtils.selectableLevelAttrs);
        useTierTypeface = a.getBoolean(0, false);
        darkTheme = a.getBoolean(2, true);
        highlightStroke = a.getBoolean(1, true);
        tierMode = (!darkTheme) ? 1 : 0;
        a.recycle();

        // Runs before rootView is attached, so the first drawing (when an account already exists)
        // is in place before the first layout.
        updateTiers();

        addView(rootView, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT

                , LayoutParams.WRAP_CONTENT));
    }

    public void updateTiers() {
        // In the layout editor no account or real data exists, so drawing is skipped entirely.
        if (isInEditMode()) {
            return;
        }

        // With no account the previous drawing stays as it is; setAccountInfo schedules another
        // call once one arrives.
        if (account != null) {
            drawTiers(account.getServiceLevel());
        }
    }

    /**
     * Builds a fresh TierViews for a ServiceLevel value; a value matching none of the three tiers
     * returns an object with null views and zero colors, which callers would dereference, so only
     * the three tier values may be passed.
     */
    private TierViews getTierViews(int level) {
        TierViews views = new TierViews();

        if (level == ServiceLevel.BASIC.getValue()) {
            ServiceLevel.BASIC.name();
            views.tierColor = basicColor;
            views.faintColor = basicAlphaColor;
            views.bottomCircle = basicCircleBottom;
            views.middleCircle = basicCircleMiddle;
            views.topCircle = basicCircleTop;
            views.label = basicText;
            views.container = basicContainer;
        } else if (level == ServiceLevel.PLUS.getValue()) {
            ServiceLevel.PLUS.name();
            views.tierColor = plusColor;
            views.faintColor = plusAlphaColor;
            views.bottomCircle = plusCircleBottom;
            views.middleCircle = plusCircleMiddle;
            views.topCircle = plusCircleTop;
            views.leftLine = plusLine1;
            views.rightLine = plusLine2;
            views.label = plusText;
            views.container = plusContainer;
        } else if (level == ServiceLevel.PREMIUM.getValue()) {
            ServiceLevel.PREMIUM.name();
            views.tierColor = premiumColor;
            views.faintColor = premiumAlphaColor;
            views.bottomCircle = premiumCircleBottom;
            views.middleCircle = premiumCircleMiddle;
            views.topCircle = premiumCircleTop;
            views.leftLine = premiumLine1;
            views.rightLine = premiumLine2;
            views.label = premiumText;
            views.container = premiumContainer;
        }

        return views;
    }

    /**
     * Paints one tier's outline circles by tierMode. Dark mode (0) draws white or transparent
     * circles with a tier-colored stroke, colors the label and shades the connecting lines. Light
     * mode (1) draws white outlines at alpha 0.54 when disabled and 1 otherwise. Disabled mode (2)
     * has no branch, so nothing is painted.
     */
    private void applyTierColors(int level, boolean disabled) {
        TierViews views = getTierViews(level);
        int tier = level;

        // dark color theme
        if (tierMode == 0) {
            if (highlightStroke) {
                setColorAndStroke(views.bottomCircle, whiteColor, strokeWidth, whiteColor);
                setColorAndStroke(views.middleCircle, whiteColor, strokeWidth, views.tierColor);
            } else {
                setColorAndStroke(views.bottomCircle, transparentColor, strokeWidth, transparentColor);
                setColorAndStroke(views.middleCircle, transparentColor, strokeWidth, views.tierColor);
            }
            views.bottomCircle.setVisibility(VISIBLE);
            views.middleCircle.setVisibility(VISIBLE);

            views.label.setTextColor(views.tierColor);

            if (views.leftLine != null && views.rightLine != null) {
                int tierProgressColor, tierSubtleColor;
                float percent = 0.5f;
                tierProgressColor = views.tierColor;

                // For the premium tier lowerTier is the plus tier, whose full color starts the
                // line; for the plus tier it is basic, which uses its faint color, or a disabled
                // gradient color with a 0.4 blend when basic carries the disabled bit.
                int lowerTier = tier - 1;
                if (lowerTier == ServiceLevel.BASIC.getValue()) {
                    boolean lowerTierDisabled = (tierStates[lowerTier] & TIER_STATE_DISABLED) > 0;
                    if (lowerTierDisabled) {
                        tierSubtleColor = getColor(R.color.basic_tier_gray_disabled_gradient);
                        percent = 0.4f;
                    } else {
                        tierSubtleColor = getTierViews(lowerTier).faintColor;
                    }
                } else {
                    tierSubtleColor = getTierViews(lowerTier).tierColor;
                }

                // Both segments share one blended color at their join, so the left line runs from
                // the lower tier's color to that blend and the right line from the blend to this
                // tier's color, reading as one continuous gradient; percent is the ratio handed to
                // ColorUtil.blendColors.
                GradientDrawable leftGradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{tierSubtleColor, ColorUtil.blendColors(tierSubtleColor, tierProgressColor, percent)});
                GradientDrawable rightGradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{ColorUtil.blendColors(tierSubtleColor, tierProgressColor, percent), tierProgressColor});

                ViewUtils.setBackgroundSafe(views.leftLine, leftGradient);
                ViewUtils.setBackgroundSafe(views.rightLine, rightGradient);
            }
        } else if (tierMode == 1) {
            setColorAndStroke(views.bottomCircle, transparentColor, strokeWidth, transparentColor);
            setColorAndStroke(views.middleCircle, transparentColor, strokeWidth, whiteColor);
            views.bottomCircle.setVisibility(VISIBLE);
            views.middleCircle.setVisibility(VISIBLE);

            if (disabled) {
                views.bottomCircle.setAlpha(0.54f);
                views.middleCircle.setAlpha(0.54f);
            } else {
                views.bottomCircle.setAlpha(1f);
                views.middleCircle.setAlpha(1f);
            }
        }
    }

    /**
     * Paints the outline via applyTierColors, then in light mode only adds a solid white oval on
     * the top circle, dimmed to 0.54 alpha when disabled; in dark mode a filled tier looks the
     * same as an enabled one.
     */
    private void applyTierFill(int level, boolean disabled) {
        TierViews views = getTierViews(level);

        //set the selected tier colors
        applyTierColors(level, disabled);

        //fill in the selected tier
        if (tierMode == 1) {
            int fillColor = whiteColor;
            GradientDrawable filledCircle = new GradientDrawable();
            filledCircle.setShape(GradientDrawable.OVAL);
            filledCircle.setColor(fillColor);
            ViewUtils.setBackgroundSafe(views.topCircle, filledCircle);
            views.topCircle.setVisibility(VISIBLE);

            if (disabled) {
                views.topCircle.setAlpha(0.54f);
            } else {
                views.topCircle.setAlpha(1f);
            }
        }
    }

    /**
     * Pulses one tier's top circle: it fades from 0 to 0.5 alpha over 750 ms after startDelay,
     * then back to 0 over another 750 ms, leaving the view visible but transparent.
     */
    private void animateTierCircle(int level, long startDelay) {
        final TierViews views = getTierViews(level);
        // Cancelling first stops any pulse already running on this circle, so repeated calls
        // restart the fade from alpha 0 instead of fighting the old animation.
        views.topCircle.animate().cancel();
        views.topCircle.setVisibility(VISIBLE);
        setColorAndStroke(views.topCircle, whiteColor, strokeWidth, whiteColor);
        views.topCircle.setAlpha(0f);
        views.topCircle.animate().alpha(.5f).setDuration(750)
                .setStartDelay(startDelay).setListener(new AnimatorEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The animator keeps its listener between runs, so clearing it here stops
                        // the fade-out's own end from starting yet another fade-out; the start
                        // delay is reset so the fade-out begins at once.
                        views.topCircle.animate().setListener(null).setStartDelay(0).alpha(0f).setDuration(750).
                                start();
                    }
                }).start();
    }

    /**
     * Gives target a new oval background with the given fill and stroke; a new drawable per call
     * means views never share drawable state when one is restyled.
     */
    public static void setColorAndStroke(View target, int color, int strokePx, int strokeColor) {
        GradientDrawable baseCircle = new GradientDrawable();
        baseCircle.setShape(GradientDrawable.OVAL);
        baseCircle.setColor(color);
        baseCircle.setStroke(strokePx, strokeColor);
        ViewUtils.setBackgroundSafe(target, baseCircle);
    }

    /**
     * Each tier state flag is one bit so they combine in tierStates; drawTiers checks DISABLED
     * before ENABLED, and ENABLED before FILLED.
     */
    protected static final int TIER_STATE_DISABLED = (1 << 2);
    protected static final int TIER_STATE_FILLED = (1 << 1);
    protected static final int TIER_STATE_ENABLED = (1 << 0);

    /**
     * Draws an initial representation of the user's current service levels
     */
    public void drawTiers(ServiceLevel level) {

        // Special case for the preview in the layout editor
        if (isInEditMode()) {
            return;
        }

        // Draws the tiers for a given service level. It first rewrites the disabled bits around
        // that level, then applies theme-wide label and line styles. Each tier is reset to hidden
        // and repainted from its flags, and the check mark is placed on the level's own tier.
        if (rootView == null) {
            logger.warnWithThrowable("drawTiers - mRootView is null; aborting!", null);
            return;
        }

        selectedLevel = level;

        // Disable all tiers beneath the level
        for (int tier = ServiceLevel.BASIC.getValue(); tier < selectedLevel.getValue(); tier++) {
            // Every tier index below the level gains bit 4; when the level is PLUS, the BASIC
            // entry's state 1 becomes 5.
            tierStates[tier] = tierStates[tier] | TIER_STATE_DISABLED;
        }
        // Enable all tiers up to and including the level
        for (int tier = selectedLevel.getValue(); tier < tierStates.length; tier++) {
            // Clears bit 4 from the level upward to the end of the array, so raising and then
            // lowering the level re-enables tiers that were disabled before.
            tierStates[tier] = tierStates[tier] & ~TIER_STATE_DISABLED;
        }

        if (useTierTypeface) {
            TextView[] tiers = new TextView[]{basicText, plusText, premiumText};
            for (int i = 0; i < 3; i++) {
                // Uses an exact comparison, so the medium typeface applies only when the state is
                // FILLED alone (2); a disabled filled tier (6) gets the regular typeface. The
                // labels are read from indices 1 to 3 of tierStates.
                if (tierStates[i + 1] == TIER_STATE_FILLED) {
                    tiers[i].setTypeface(mediumTypeface.getTypeface(getContext()));
                } else {
                    tiers[i].setTypeface(regularTypeface.getTypeface(getContext()));
                }
            }
        }

        // When the test flag hides the plus tier, its circle layout and label container are
        // removed from layout, but the per-tier loop below still restyles their views.
        if (TiersNoPlusTest.disablePlusTier()) {
            plusLayout.setVisibility(GONE);
            plusTextContainer.setVisibility(GONE);
        }

        // dark theme
        if (tierMode == 0) {
            // Dark theme labels take each tier's color; the per-tier loop may overwrite these for
            // disabled tiers.
            basicText.setTextColor(basicColor);
            plusText.setTextColor(plusColor);
            premiumText.setTextColor(premiumColor);
        }
        //light theme
        else if (tierMode == 1) {
            basicText.setTextColor(whiteColor);
            plusText.setTextColor(whiteColor);
            premiumText.setTextColor(whiteColor);

            // The light theme replaces the gradient lines with thin, flat translucent white bars
            // of the same height for all four segments.
            int tempHeight = context.getResources().getDimensionPixelOffset(R.dimen.pricing_tier_line_height_thin);
            plusLine1.getLayoutParams().height = tempHeight;
            plusLine1.setBackgroundColor(whiteAlphaColor);
            plusLine2.getLayoutParams().height = tempHeight;
            plusLine2.setBackgroundColor(whiteAlphaColor);
            premiumLine1.getLayoutParams().height = tempHeight;
            premiumLine1.setBackgroundColor(whiteAlphaColor);
            premiumLine2.getLayoutParams().height = tempHeight;
            premiumLine2.setBackgroundColor(whiteAlphaColor);
        }
        //disabled mode
        else if (tierMode == 2) {
            // Disabled mode greys the labels, removes all three tier containers and hides the
            // circle row while keeping its space.
            setTextSectionColor();
            basicContainer.setVisibility(GONE);
            plusContainer.setVisibility(GONE);
            premiumContainer.setVisibility(GONE);
            circleSection.setVisibility(INVISIBLE);
        }

        // Each pass resets a tier fully before repainting it, so no circle from an earlier
        // drawTiers call stays visible unless its state shows it again.
        for (int tier = ServiceLevel.BASIC.getValue(); tier <= ServiceLevel.PREMIUM.getValue(); tier++) {
            // Hide everything until further notice
            TierViews views = getTierViews(tier);
            views.bottomCircle.setVisibility(INVISIBLE);
            views.middleCircle.setVisibility(INVISIBLE);
            views.topCircle.setVisibility(INVISIBLE);

            // Always reset margins - showing checkmark may change margins after
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) views.container.getLayoutParams();
            // Margins are cleared on every pass because the dark-theme check mark branch below
            // widens the selected container's side margins.
            params.setMargins(0, 0, 0, 0);

            int state = tierStates[tier];
            // In this path a disabled tier gets its own look and never reaches the enabled or
            // filled branches.
            if (!allowDisabledSelection) { // show disabled tiers in their entirety
                if ((state & TIER_STATE_DISABLED) > 0) {
                    TierViews offsetViews = getTierViews(tier);

                    // dark theme
                    if (tierMode == 0) {
                        // Disable entire tier
                        applyTierColors(tier, true);
                        // In dark mode a disabled tier keeps its line gradients from
                        // applyTierColors, but its middle circle becomes a solid dot:
                        // three-times-wide stroke in transparent color, filled with the disabled
                        // gray for basic or the faint tier color otherwise.
                        int tempColor;
                        if (tier == ServiceLevel.BASIC.getValue()) {
                            tempColor = getColor(R.color.basic_tier_gray_disabled);
                            setColorAndStroke(offsetViews.middleCircle, tempColor, strokeWidth * 3, transparentColor);
                            offsetViews.label.setTextColor(tempColor);
                        } else {
                            setColorAndStroke(offsetViews.middleCircle, offsetViews.faintColor, strokeWidth * 3,
                                    transparentColor);
                            offsetViews.label.setTextColor(offsetViews.faintColor);
                        }
                        offsetViews.middleCircle.setVisibility(VISIBLE);
                    }
                    //light theme
                    else if (tierMode == 1) {
                        // In light mode a disabled tier shows only a translucent white dot with a
                        // matching translucent label.
                        setColorAndStroke(offsetViews.middleCircle, whiteAlphaColor,
                                strokeWidth, transparentColor);
                        offsetViews.bottomCircle.setVisibility(INVISIBLE);
                        offsetViews.middleCircle.setVisibility(VISIBLE);
                        offsetViews.label.setTextColor(whiteAlphaColor);
                    }
                } else if ((state & TIER_STATE_ENABLED) > 0) {
                    // Basic case: enable tier
                    applyTierColors(tier, false);
                } else if ((state & TIER_STATE_FILLED) > 0) {
                    // Tier is enabled and filled in
                    applyTierFill(tier, false);
                }
            } else {
                // With disabled selection allowed, the disabled bit is passed as an argument
                // instead of choosing a branch; a tier with neither ENABLED nor FILLED set, such
                // as state 4, is left hidden.
                if ((state & TIER_STATE_ENABLED) > 0) {
                    // Basic case: enable tier
                    applyTierColors(tier, (state & TIER_STATE_DISABLED) > 0);
                } else if ((state & TIER_STATE_FILLED) > 0) {
                    // Tier is enabled and filled in
                    applyTierFill(tier, (state & TIER_STATE_DISABLED) > 0);
                }
            }
            // Only the selectedLevel tier gets a check mark, and only when showCheckMark is on and
            // highlightStroke is true in the dark or light theme.
            if (showCheckMark && selectedLevel.getValue() == tier) {
                TierViews offsetViews = getTierViews(tier);
                // Both drawables are loaded fresh on each call, so tinting them never alters the
                // shared resource copy held elsewhere.
                Drawable dGrayActive = context.getResources().getDrawable(R.drawable.ic_tier_check);
                Drawable dGrayTransp = context.getResources().getDrawable(R.drawable.circle_transp_checkmark);

                if (tierMode == 0) {
                    if (highlightStroke) {
                        // Two tints are applied in a row; tintDrawable's last argument is false in
                        // both calls.
                        ColorUtil.tintDrawable(dGrayTransp, whiteColor, false);
                        ColorUtil.tintDrawable(dGrayTransp, offsetViews.tierColor, false);
                        ViewUtils.setBackgroundSafe(offsetViews.middleCircle, dGrayTransp);
                        offsetViews.middleCircle.setVisibility(VISIBLE);
                        GradientDrawable baseCircle = new GradientDrawable();
                        baseCircle.setShape(GradientDrawable.OVAL);
                        baseCircle.setColor(whiteColor);
                        if (tier == ServiceLevel.BASIC.getValue()) {
                            baseCircle.setStroke(strokeWidth, offsetViews.faintColor);
                        } else {
                            baseCircle.setStroke(strokeWidth, offsetViews.tierColor);
                        }
                        ViewUtils.setBackgroundSafe(offsetViews.bottomCircle, baseCircle);

                        // Widens the selected tier's container by a fixed left and right margin;
                        // the reset near the top of the loop clears this on the next draw.
                        ViewGroup.MarginLayoutParams l = (ViewGroup.MarginLayoutParams) offsetViews.container.getLayoutParams();
                        l.leftMargin = getResources().getDimensionPixelOffset(R.dimen.pricing_circle_margin_leftright);
                        l.rightMargin = getResources().getDimensionPixelOffset(R.dimen.pricing_circle_margin_leftright);

                    }
                } else if (tierMode == 1) {
                    if (highlightStroke) {
                        // Exactly FILLED (2) takes the transparent-check drawable; any other state
                        // takes the active check, shrunk by activatedInset on all four sides
                        // through a one-layer LayerDrawable.
                        Drawable activeStateDrawable = (tierStates[tier] == TIER_STATE_FILLED) ? dGrayTransp
                                : dGrayActive;
                        ColorUtil.tintDrawable(activeStateDrawable, whiteColor, false);

                        LayerDrawable layers = new LayerDrawable(new Drawable[]{
                                activeStateDrawable
                        });
                        layers.setLayerInset(0, activatedInset, activatedInset, activatedInset
                                , activatedInset
                        );
                        if (tierStates[tier] == TIER_STATE_FILLED) {
                            ViewUtils.setBackgroundSafe(offsetViews.topCircle, dGrayTransp);
                        } else {
                            ViewUtils.setBackgroundSafe(offsetViews.topCircle, layers);
                        }
                        offsetViews.topCircle.setVisibility(VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Switches to the greyed, hidden-tier look and redraws; setColorTheme leaves this mode by
     * setting tierMode back to 0 or 1.
     */
    public void setDisabledMode() {
        tierMode = 2;
        updateTiers();
    }

    /**
     * Resolves a color resource through the context captured in the constructor.
     */
    public int getColor(int id) {
        return context.getResources().getColor(id);
    }

    /**
     * Routes a programmatic selection through the click handler, so the disabled check, redraw and
     * listener callbacks match a real tap; a tier other than the three does nothing.
     */
    public void clickTier(ServiceLevel tier) {
        if (tier == ServiceLevel.BASIC) {
            clickListener.onClick(basicContainer);
        } else if (tier == ServiceLevel.PLUS) {
            clickListener.onClick(plusContainer);
        } else if (tier == ServiceLevel.PREMIUM) {
            clickListener.onClick(premiumContainer);
        }
    }

    public interface TierSelectionListener {
        void onBasicSelected();

        void onPlusSelected();

        void onPremiumSelected();
    }

    protected TierSelectionListener tierSelectionListener;

    /**
     * Pulses the three tiers in order, each 500 ms after the previous; with startDelay 100 the
     * delays are 100, 600 and 1100 ms.
     */
    public void animateTiers(long startDelay) {
        animateTierCircle(ServiceLevel.BASIC.getValue(), startDelay);
        startDelay += 500;
        animateTierCircle(ServiceLevel.PLUS.getValue(), startDelay);
        startDelay += 500;
        animateTierCircle(ServiceLevel.PREMIUM.getValue(), startDelay);
    }

    /**
     * Reference equality skips work when the same account object is passed again; a new account
     * triggers a redraw posted 10 ms later rather than running at once.
     */
    public void setAccountInfo(AppAccountInfo account) {
        if (this.account == account) {
            return;
        }
        this.account = account;
        HandlerUtils.postDelayed(10, true, new Runnable() {
            @Override
            public void run() {
                updateTiers();
            }
        });
    }

    /**
     * Changes only the flag; the current drawing is not refreshed until the next drawTiers or
     * click.
     */
    public void setAllowDisabledSelection(boolean allowDisabledSelection) {
        this.allowDisabledSelection = allowDisabledSelection;
    }

    /**
     * Recomputes tierMode from the theme flag and redraws.
     */
    public void setColorTheme(boolean darkTheme) {
        this.darkTheme = darkTheme;
        tierMode = (!darkTheme) ? 1 : 0;
        updateTiers();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        // A null listener reaches only this view through super; the six tier views keep whatever
        // listener they already had.
        if (l != null) {
            View[] tierViews = new View[]{basicContainer, plusContainer, premiumContainer, basicText, plusText,
                    premiumText};
            for (View v : tierViews) v.setOnClickListener(l);
        }
    }

    public void setOnPricingTierViewClickListener(TierSelectionListener listener) {
        tierSelectionListener = listener;
    }

    /**
     * Keeps only each tier's disabled bit, then adds FILLED (2) to the chosen tier and ENABLED (1)
     * to the others; a disabled unselected tier goes from 4 to 5 and a selected one from 0 to 2.
     * No redraw happens here.
     */
    public void setSelectedLevel(ServiceLevel selectedLevel) {
        for (int tier = ServiceLevel.BASIC.getValue(); tier <= ServiceLevel.PREMIUM.getValue(); tier++) {
            // Reset to just the disabled flag, viewed by default
            tierStates[tier] = tierStates[tier] & (TIER_STATE_DISABLED);

            // The loop covers only BASIC through PREMIUM, so any extra entries in tierStates keep
            // their flags.
            if (tier == selectedLevel.getValue()) {
                tierStates[tier] = tierStates[tier] | TIER_STATE_FILLED; // Fill selected
            } else {
                tierStates[tier] = tierStates[tier] | TIER_STATE_ENABLED; // Just highlight others
            }
        }
    }

    /**
     * Takes effect on the next drawTiers call; this setter does not redraw.
     */
    public void setShowCheckMark(boolean showCheckMark) {
        this.showCheckMark = showCheckMark;
    }

    /**
     * Only the three labels are colored here; disabled mode also calls this.
     */
    public void setTextSectionColor() {
        basicText.setTextColor(getColor(R.color.gray_9a));
        plusText.setTextColor(getColor(R.color.gray_9a));
        premiumText.setTextColor(getColor(R.color.gray_9a));
    }
}
