/*
 * A settings widget that shows four account tiers as clickable sections, greys out or dims them
 * according to the account's service level, and reports taps to an OnPricingTierClickListener.
 * Per-tier state lives in tierFlags as NOT_SELECTED, SELECTED and DISABLED bits, indexed by
 * ServiceLevel.getValue(). A tap runs setSelectedLevel, which rewrites the selection bits, and
 * then refreshTiers, which recomputes DISABLED from the account level and redraws titles, icons,
 * backgrounds, alpha and elevation. Nothing is drawn until accountInfo is set, either from an
 * EvernotePreferenceActivity context or through setAccountInfo, which posts a delayed refresh.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evernote.android.font.FontType;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.util.HandlerUtils;
import com.evernote.util.LocaleUtils;
import com.evernote.util.SystemServices;
import com.evernote.util.ViewUtils;
import com.obnevio.eldaren.R;

import logging.TaggedLogger;
import tiers.ServiceLevel;

public class RedesignPricingTierView extends RelativeLayout
{
    private static final TaggedLogger LOG = TaggedLogger.forName("RedesignPricingTierView");

    public ViewGroup basicSection;

    public ViewGroup plusSection;

    public ViewGroup premiumSection;

    public ViewGroup proSection;

    protected TextView basicText;

    protected TextView plusText;

    protected TextView premiumText;

    protected TextView proText;


    protected ImageView basicSelectIcon;

    protected ImageView plusSelectIcon;

    protected ImageView premiumSelectIcon;

    protected ImageView proSelectIcon;


    protected ImageView basicAccountIcon;

    protected ImageView plusAccountIcon;

    protected ImageView premiumAccountIcon;

    protected ImageView proAccountIcon;


    /**
     * When true, taps on DISABLED tiers are accepted, and refreshTiers only adjusts the selected
     * tier instead of greying out disabled ones.
     */
    protected boolean allowDisabledSelection;

    /**
     * Holds one set of bits per ServiceLevel value, indexed by getValue(); the loops below skip
     * the BUSINESS slot.
     */
    protected int[] tierFlags;

    private int basicTierColor;

    private int plusTierColor;

    private int premiumTierColor;

    private int proTierColor;

    private DisplayMetrics displayMetrics;

    
    private ViewGroup rootView;
    
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            ServiceLevel newLevel;
            // A click on this view itself, or on any view other than the four sections, matches no
            // branch and returns without effect.
            if (v == basicSection)
            {
                newLevel = ServiceLevel.BASIC;
            }
            else if (v == plusSection)
            {
                newLevel = ServiceLevel.PLUS;
            }
            else if (v == premiumSection)
            {
                newLevel = ServiceLevel.PREMIUM;
            }
            else if (v == proSection)
            {
                newLevel = ServiceLevel.PRO;
            }
            else
            {
                // A level we don't support
                return;
            }

            // Disabled tiers can only be selected when that is allowed
            if (allowDisabledSelection || ((tierFlags[newLevel.getValue()] & DISABLED) == 0))
            {
                // The selection bits are written before refreshTiers, which reads them to decide
                // dimming; refreshTiers then resets selectedLevel to the account's level, so
                // backgrounds and select icons follow the account rather than the tapped tier, and
                // nothing redraws while accountInfo is null.
                setSelectedLevel(newLevel);
                refreshTiers();
                
                // The callback fires after the redraw, and only when the tap was accepted.
                if (pricingTierClickListener != null)
                {
                    if (newLevel == ServiceLevel.BASIC)
                    {
                        pricingTierClickListener.onBasicClicked();
                    } 
                    else if (newLevel == ServiceLevel.PLUS)
                    {
                        pricingTierClickListener.onPlusClicked();
                    }
                    else if (newLevel == ServiceLevel.PREMIUM)
                    {
                        pricingTierClickListener.onPremiumClicked();                        
                    }
                    else if (newLevel == ServiceLevel.PRO)
                    {
                        pricingTierClickListener.onProClicked();
                    }
                }
            }
        }
    };

    protected OnPricingTierClickListener pricingTierClickListener;

    public void setOnPricingTierViewClickListener(final OnPricingTierClickListener listener)
    {
        pricingTierClickListener = listener;
    }

    public interface OnPricingTierClickListener
    {
        public void onBasicClicked();

        public void onPlusClicked();

        public void onPremiumClicked();

        public void onProClicked();
    }

    /**
     * Builds a new oval with the given fill and border, stroke width in pixels, and installs it
     * through ViewUtils.setBackgroundSafe.
     */
    public static void setColorAndStroke(View view, int solidColor, int strokePx, int strokeColor)
    {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(solidColor);
        background.setStroke(strokePx, strokeColor);

        ViewUtils.setBackgroundSafe(view, background);
    }

    /**
     * Groups one tier's title, icons and color so the refresh code can handle any tier the same
     * way.
     */
    private class TierViews
    {

        public TextView titleText;
        public ImageView selectIcon;
        public ImageView accountIcon;
        public int tierColor;
    }
    
    private Context context; 
    
    /**
     * Maps a ServiceLevel value to that tier's views; a value outside the four tiers returns an
     * object with all fields left null and the color 0.
     */
    private TierViews getTierViews(int level)
    {
        TierViews views = new TierViews();
        if (level == ServiceLevel.BASIC.getValue())
        {
            ServiceLevel.BASIC.name();
            views.tierColor = basicTierColor;
            views.titleText = basicText;
            views.selectIcon = basicSelectIcon;
            views.accountIcon = basicAccountIcon;
        }
        else if (level == ServiceLevel.PLUS.getValue())
        {
            ServiceLevel.PLUS.name();
            views.tierColor = plusTierColor;
            views.titleText = plusText;
            views.selectIcon = plusSelectIcon;
            views.accountIcon = plusAccountIcon;
        }
        else if (level == ServiceLevel.PREMIUM.getValue())
        {
            ServiceLevel.PREMIUM.name();
            views.tierColor = premiumTierColor;
            views.titleText = premiumText;
            views.selectIcon = premiumSelectIcon;
            views.accountIcon = premiumAccountIcon;
        }
        else if (level == ServiceLevel.PRO.getValue())
        {
            ServiceLevel.PRO.name();
            views.tierColor = proTierColor;
            views.titleText = proText;
            views.selectIcon = proSelectIcon;
            views.accountIcon = proAccountIcon;
        }
        return views;
    }

    private void setTierDimmed(int level, boolean dimmed)
    {
        TierViews views = getTierViews(level);
        // Both icons use 0.54 alpha when dimmed and full opacity otherwise.
        float selectAlpha = 1f;
        float accountAlpha = 1f;
        if (dimmed)
        {
            selectAlpha = .54f;
            accountAlpha = .54f;
        }

        views.selectIcon.setAlpha(selectAlpha);
        views.accountIcon.setAlpha(accountAlpha);
    }

    /**
     * Sets fixed title colors, gray_9a for the first three tiers and pro_light_gold for the pro
     * tier; refreshTiers may later recolor disabled titles.
     */
    public void setTextSectionColor()
    {
            basicText.setTextColor(getColorById(R.color.gray_9a));
            plusText.setTextColor(getColorById(R.color.gray_9a));
            premiumText.setTextColor(getColorById(R.color.gray_9a));
            proText.setTextColor(getColorById(R.color.pro_light_gold));
    }

    private AppAccountInfo accountInfo;

    /**
     * Overwritten with the account's level by each refreshTiers call that passes its early checks.
     */
    private ServiceLevel selectedLevel = ServiceLevel.BASIC;

    // Bit flags kept per tier in tierFlags
    private static final int NOT_SELECTED = 0x1;

    private static final int SELECTED = 0x2;

    /**
     * Kept apart from the selection bits: setSelectedLevel preserves it and only refreshTiers sets
     * or clears it.
     */
    private static final int DISABLED = 0x4;

    public RedesignPricingTierView(Context context)
    {
        this(context, null);
    }

    public RedesignPricingTierView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);

    }

    public RedesignPricingTierView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        // Account info is only taken from an EvernotePreferenceActivity; with any other host it
        // stays null until setAccountInfo is called.
        if (context instanceof EvernotePreferenceActivity)
        {
            AbstractAccount user = ((EvernotePreferenceActivity) context).getAccount();
            if (user != null)
            {
                accountInfo = user.getAccountInfo();
            }
        }

        basicTierColor = getColorById(R.color.basic_tier_gray);
        basicTierColor = getColorById(R.color.basic_tier_gray_alpha);

        plusTierColor = getColorById(R.color.plus_tier_blue);
        plusTierColor = getColorById(R.color.plus_tier_blue_alpha);

        premiumTierColor = getColorById(R.color.premium_tier_green);
        premiumTierColor = getColorById(R.color.premium_tier_green_alpha);

        proTierColor = getColorById(R.color.pro_tier_ship_gray);
        proTierColor = getColorById(R.color.pro_tier_ship_gray_alpha);

        displayMetrics = new DisplayMetrics();
        WindowManager wm = SystemServices.getWindowManager(this.context);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(displayMetrics);

        FontType light = FontType.ROBOTO_REGULAR;
        FontType medium = FontType.ROBOTO_MEDIUM;

        allowDisabledSelection = false;
        selectedLevel = ServiceLevel.BASIC;

        // Six slots, so every ServiceLevel value used by the loops must be below 6; slots starting
        // at 0 carry no selection bit until setSelectedLevel runs.
        tierFlags = new int[] { 0, NOT_SELECTED, NOT_SELECTED, NOT_SELECTED, 0, NOT_SELECTED };

        ServiceLevel.PRO.getValue();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so the XML root's layout params are not applied; the explicit
        // params passed to addView below supply them.
        rootView = (ViewGroup) inflater.inflate(R.layout.redesign_pricing_tiers_map, null);

        basicSection = (ViewGroup) rootView.findViewById(R.id.redesign_section_basic);
        plusSection = (ViewGroup) rootView.findViewById(R.id.redesign_section_plus);
        premiumSection = (ViewGroup) rootView.findViewById(R.id.redesign_section_premium);
        proSection = (ViewGroup) rootView.findViewById(R.id.redesign_section_pro);

        basicText = (TextView) rootView.findViewById(R.id.redesign_basic_text);
        plusText = (TextView) rootView.findViewById(R.id.redesign_plus_text);
        premiumText = (TextView) rootView.findViewById(R.id.redesign_premium_text);
        proText = (TextView) rootView.findViewById(R.id.redesign_pro_text);

        basicAccountIcon = (ImageView) rootView.findViewById(R.id.redesign_basic_icon_account);
        plusAccountIcon = (ImageView) rootView.findViewById(R.id.redesign_plus_icon_account);
        premiumAccountIcon = (ImageView) rootView.findViewById(R.id.redesign_premium_icon_account);
        proAccountIcon = (ImageView) rootView.findViewById(R.id.redesign_pro_icon_account);

        basicSelectIcon = (ImageView) rootView.findViewById(R.id.redesign_basic_icon_select);
        plusSelectIcon = (ImageView) rootView.findViewById(R.id.redesign_plus_icon_select);
        premiumSelectIcon = (ImageView) rootView.findViewById(R.id.redesign_premium_icon_select);
        proSelectIcon = (ImageView) rootView.findViewById(R.id.redesign_pro_icon_select);

        // The pro section is shown only when TextColorUtils.isChinaService() returns true;
        // otherwise it is GONE and takes no space.
        if (androidx.appcompat.graphics.drawable.TextColorUtils.isChinaService())
        {
            proSection.setVisibility(View.VISIBLE);
        }
        else
        {
            proSection.setVisibility(View.GONE);
        }

        // Must run after the section lookups, because the override below also registers the
        // listener on each section.
        setOnClickListener(clickListener);
        // Returns early here unless accountInfo was taken from the host activity above.
        refreshTiers();

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,

                LayoutParams.WRAP_CONTENT);

        addView(rootView, lp);
    }

    public int getColorById(int colorId)
    {
        return context.getResources().getColor(colorId);
    }

    public void setAccountInfo(AppAccountInfo accountInfo)
    {
        // Identity comparison: passing the same instance again skips the refresh, while a new
        // instance with equal contents still triggers one.
        if (this.accountInfo == accountInfo)
        {
            return;
        }
        this.accountInfo = accountInfo;
        
        // The refresh is posted with a 10 ms delay instead of running inline.
        HandlerUtils.postDelayed(10L, true, new Runnable()
        {
            @Override
            public void run()
            {
                refreshTiers();
            }
        });
    }

    public void setAllowDisabledSelection(boolean allowDisabledSelection)
    {
        this.allowDisabledSelection = allowDisabledSelection;
    }

    public void refreshTiers()
    {
        // Skipped in the layout editor's preview mode.
        if (isInEditMode()){
            return;
        }
        
        // Without account info there is no level to draw from, so the views keep their previous
        // state.
        if (accountInfo == null)
        {
            return;
        }

        ServiceLevel level = accountInfo.getServiceLevel();
        
        if(isInEditMode()){
            return;
        }
    
        if (rootView == null)
        {
            LOG.warnWithThrowable("drawTiers - mRootView is null; aborting!", null);
            return;
        }

        selectedLevel = level;

        // Slots below the account's level get DISABLED, and slots from it to the end of the array
        // lose it. Example: for a level value of 3, slots from BASIC's value up to 2 become
        // disabled and slots 3 to 5 are cleared.
        for (int i = ServiceLevel.BASIC.getValue(); i < selectedLevel.getValue(); i++)
        {
            tierFlags[i] |= DISABLED;
        }
        for (int i = selectedLevel.getValue(); i < tierFlags.length; i++)
        {
            tierFlags[i] &= ~DISABLED;
        }

        for (int i = ServiceLevel.BASIC.getValue(); i <= ServiceLevel.PRO.getValue(); i++)
        {
            if (i == ServiceLevel.BUSINESS.getValue())
            {
                continue;
            }
            int flags = tierFlags[i];

            // In this mode only a tier whose SELECTED bit is set without NOT_SELECTED is touched;
            // every other tier keeps whatever alpha earlier calls gave it.
            if (allowDisabledSelection)
            {
                if ((flags & SELECTED) > 0 && (flags & NOT_SELECTED) <= 0)
                {
                    setTierDimmed(i, (flags & DISABLED) > 0);
                }
            }
            else
            {
                // Levels below the account's current level are shown disabled
                if ((flags & DISABLED) > 0)
                {
                    // Disabled titles: BASIC uses its own disabled gray and other tiers use their
                    // stored tierColor, while both icons drop to 0.54 alpha.
                    TierViews views = getTierViews(i);
                    if (i == ServiceLevel.BASIC.getValue())
                    {
                        views.titleText.setTextColor(getColorById(R.color.basic_tier_gray_disabled));
                    }
                    else
                    {
                        views.titleText.setTextColor(views.tierColor);
                    }
                    views.selectIcon.setAlpha(0.54f);
                    views.accountIcon.setAlpha(0.54f);
                }
                else
                {
                    // An enabled tier is redrawn only when it is the selected one; setTierDimmed
                    // then gets false because its DISABLED bit is clear, which restores full icon
                    // alpha.
                    if ((flags & NOT_SELECTED) <= 0)
                    {
                        if ((flags & SELECTED) > 0)
                        {
                            setTierDimmed(i, (flags & DISABLED) > 0);
                        }
                    }
                }
            }
        }

        // Every section starts with the shared background, and only the section matching
        // selectedLevel gets its tier-specific one.
        int secBasicIdRes = R.drawable.redesign_settings_section_bg;
        int secPlusIdRes = R.drawable.redesign_settings_section_bg;
        int secPremiumIdRes = R.drawable.redesign_settings_section_bg;
        int secProIdRes = R.drawable.redesign_settings_section_bg;

        if (selectedLevel == ServiceLevel.BASIC)
        {
            secBasicIdRes = R.drawable.redesign_settings_section_bg_basic;
        }
        if (selectedLevel == ServiceLevel.PLUS)
        {
            secPlusIdRes = R.drawable.redesign_settings_section_bg_plus;
        }
        if (selectedLevel == ServiceLevel.PREMIUM)
        {
            secPremiumIdRes = R.drawable.redesign_settings_section_bg_premium;
        }
        if (selectedLevel == ServiceLevel.PRO)
        {
            secProIdRes = R.drawable.redesign_settings_section_bg_pro;
        }

        basicSection.setBackgroundResource(secBasicIdRes);
        plusSection.setBackgroundResource(secPlusIdRes);
        premiumSection.setBackgroundResource(secPremiumIdRes);
        proSection.setBackgroundResource(secProIdRes);

        // All sections are faded to half opacity with no elevation; the switch below then raises
        // the selected one to full opacity and elevation 10.
        basicSection.setAlpha(0.5f);
        plusSection.setAlpha(0.5f);
        premiumSection.setAlpha(0.5f);
        proSection.setAlpha(0.5f);

        basicSection.setElevation(0f);
        plusSection.setElevation(0f);
        premiumSection.setElevation(0f);
        proSection.setElevation(0f);

        // No case matches BUSINESS or any other level, so for those all four sections stay faded.
        switch (selectedLevel)
        {
        case PREMIUM:
            premiumSection.setAlpha(1f);
            premiumSection.setElevation(10f);

            break;
        case PLUS:
            plusSection.setAlpha(1f);
            plusSection.setElevation(10f);
            break;
        case BASIC:
            basicSection.setAlpha(1f);
            basicSection.setElevation(10f);
            break;
        case PRO:
            proSection.setAlpha(1f);
            proSection.setElevation(10f);
            break;
        }

        // Each select icon shows its selected drawable only for the tier equal to selectedLevel.
        basicSelectIcon.setImageResource(selectedLevel == ServiceLevel.BASIC ? R.drawable.ic_account_basic_selected
                : R.drawable.ic_account_basic_unselect);
        plusSelectIcon.setImageResource(selectedLevel == ServiceLevel.PLUS ? R.drawable.ic_account_plus_selected
                : R.drawable.ic_account_plus_unselect);
        premiumSelectIcon.setImageResource(selectedLevel == ServiceLevel.PREMIUM ? R.drawable.ic_account_premium_selected
                : R.drawable.ic_account_premium_unselect);
        proSelectIcon.setImageResource(selectedLevel == ServiceLevel.PRO ? R.drawable.ic_account_pro_selected
                : R.drawable.ic_account_pro_unselect);

        // Titles use 10 dp in English locales and 12 dp otherwise.
        int textSize = 12;
        
        if(LocaleUtils.isEnglish()){
            textSize = 10;
        }
        basicText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,textSize);
        plusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,textSize);
        premiumText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,textSize);
        proText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,textSize);
        
        
    }

    public void setSelectedLevel(ServiceLevel mSelectedLevel)
    {
        for (int i = ServiceLevel.BASIC.getValue(); i <= ServiceLevel.PRO.getValue(); i++)
        {
            if (i == ServiceLevel.BUSINESS.getValue())
            {
                continue;
            }
            // Masking with DISABLED clears both selection bits and keeps only the disabled bit;
            // exactly one selection bit is then added. Example: 0x5 (NOT_SELECTED plus DISABLED)
            // for the chosen tier becomes 0x4 and then 0x6.
            tierFlags[i] &= DISABLED;

            if (i == mSelectedLevel.getValue())
            {
                tierFlags[i] |= SELECTED;
            }
            else
            {
                tierFlags[i] |= NOT_SELECTED;
            }
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l)
    {
        // The listener is also set on each section, so taps on them reach clickListener with the
        // section as the view; a null listener is cleared only on this view, not on the sections.
        super.setOnClickListener(l);
        if (l != null)
        {
            for (View sub : new View[] { basicSection, plusSection, premiumSection, proSection })
            {
                sub.setOnClickListener(l);
            }
        }
    }
}
