/*
 * A plain preference row using the shared row layout, optionally carrying an upgrade badge in its
 * widget frame. Its background position comes from a CategoryPosition pushed by an
 * EvernotePreferenceCategory, or, lacking one, from a scan of the list adapter by key. The badge
 * is added only in onCreateView, so it must be enabled before the row view is created. Binding
 * caches the title and summary views, so setSummaryVisibility and setTitleTextSize do nothing
 * until the row has been bound once.
 */
package com.evernote.ui;

import android.content.Context;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.ui.helper.ScreenUtils;
import com.evernote.ui.widget.MaxWidthRelativeLayout;
import com.obnevio.eldaren.R;

import paywall.PayWallDiscounts;
import com.evernote.ui.UserTier;

public class EvernotePreference extends Preference implements EvernotePreferenceCategory.CategoryPositionListener {

  private TextView summaryView;
  private TextView titleView;
  /**
   * A null badge means the row gets no badge when its view is created.
   */
  private TierOfferBase badge;
  /**
   * Pushed by the enclosing category when it attaches; a null value makes getView fall back to
   * scanning the adapter.
   */
  private EvernotePreferenceCategory.CategoryPosition categoryPosition;

  public EvernotePreference(Context context)
  {
    super(context);
  }

  public EvernotePreference(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public EvernotePreference(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  /**
   * Clearing the badge affects only views created afterwards; an existing row keeps its badge.
   */
  public void disableUpsellBadge()
  {
    badge = null;
  }

  public void enableBadge(TierOfferBase badge)
  {
    this.badge = badge;
  }

  @Override
  public void setCategoryPosition(EvernotePreferenceCategory.CategoryPosition categoryPosition)
  {
    this.categoryPosition = categoryPosition;
  }

  public void enableUpsellBadge(EvernotePreferenceActivity activity,
      UserTier tier, String type, String context)
  {
    // The activity is kept so the badge text can be loaded from it.
    badge = new UpsellTierOffer(activity, tier, type, context);

  }

  @Override
  public View getView(View convertView, ViewGroup parent)
  {
    if (convertView == null) {
      convertView = onCreateView(parent);
    }

    String thisKey = getKey();
    // No category position was pushed, so this row's index is found by key among the adapter
    // items; it stays -1 if nothing matches.
    if (categoryPosition == null) {
      ListView lv = (ListView) parent;
      ListAdapter la = lv.getAdapter();
      // The parent list's divider is removed on every getView, since row backgrounds replace it.
      lv.setDivider(null);
      final int preferenceCount = la.getCount();
      int index = -1;
      for (int i = 0; i < preferenceCount; i++) {
        if (la.getItem(i) instanceof EvernotePreference &&
            ((EvernotePreference) la.getItem(i)).getKey().equals(thisKey)) {
          index = i;
          break;
        }
      }

      EvernotePreferenceActivity.applyItemPosition(getContext(), convertView, index, preferenceCount);
    } else {
      // Example: a titled category with 3 rows gives count 4, and its second row gets index 2,
      // because the header takes slot 0.
      EvernotePreferenceActivity.applyItemPosition(getContext(), convertView, categoryPosition.getIndex(), categoryPosition.getCount());
    }

    // Binding happens after positioning and refreshes the cached title and summary views.
    onBindView(convertView);

    return convertView;
  }

  @Override
  protected void onBindView(View view)
  {
    super.onBindView(view);
    // The cached views are replaced on every bind, so they always belong to the most recently
    // bound row view.
    summaryView = (TextView) view.findViewById(android.R.id.summary);
    titleView = (TextView) view.findViewById(android.R.id.title);
  }

  @Override
  protected View onCreateView(ViewGroup parent)
  {
    setLayoutResource(R.layout.evernote_preference);
    View view = super.onCreateView(parent);

    // The badge is checked only here, so a reused convertView keeps whatever badge state it was
    // created with.
    if (badge != null) {
      addBadge(view);
    }

    return view;
  }

  private void addBadge(View view)
  {
    LinearLayout widgetFrame = (LinearLayout) view.findViewById(R.id.widget_frame);
    if (widgetFrame == null) {
      return;
    }
    LayoutInflater layoutInflater = LayoutInflater.from(getContext());
    // inflate with a root attaches the badge and returns the root, so badgeView is the widget
    // frame itself, not the badge layout.
    View badgeView = layoutInflater.inflate(R.layout.preference_upgrade_badge, widgetFrame);

    TextView badgeTextview = (TextView) badgeView.findViewById(R.id.pref_badge_textview);
    // When the text view exists, the badge may have been set through enableUpsellBadge or
    // enableBadge; offers other than UpsellTierOffer use this preference's context.
    TierOfferBase.TierOffer tierOffer = (TierOfferBase.TierOffer) badge;
    // The text view is optional; without it the badge keeps its layout's own text.
    if (badgeTextview != null) {
      // default text comes from the activity that enabled the upsell badge, if there is one
      String badgeText = tierOffer instanceof UpsellTierOffer
          ? ((UpsellTierOffer) tierOffer).activity.getString(R.string.upgrade)
          : getContext().getString(R.string.upgrade);
      // For the OFFLINE offer type, a non-empty discount text replaces the default upgrade label.
      if ("OFFLINE".equals(tierOffer.type)) {
        String offlineText = PayWallDiscounts.getDiscountText("paywall_discount_offline_notebook");
        if (!TextUtils.isEmpty(offlineText)) {
          badgeText = offlineText;
        }
      }
      badgeTextview.setText(badgeText);
    }

    ViewGroup frame = (ViewGroup) badgeView;
    // Child 0 of the frame is the inflated badge. Its width is capped at a third of the screen,
    // e.g. 360 px on a 1080 px wide screen, and held to a minimum width.
    if (frame.getChildCount() > 0 && frame.getChildAt(0) instanceof MaxWidthRelativeLayout) {
      MaxWidthRelativeLayout maxWidthRelativeLayout = (MaxWidthRelativeLayout) frame.getChildAt(0);
      maxWidthRelativeLayout.setMaxWidth(ScreenUtils.getScreenWidth() / 3);
      maxWidthRelativeLayout.setMinimumWidth((int) getContext().getResources().getDimension(R.dimen.pref_badge_min_width));
    }

    // The click listener goes on the whole widget frame, so a tap anywhere in the frame opens the
    // offer.
    badgeView.setOnClickListener(new PaywallDiscountClickListener(tierOffer));
  }

  public void setSummaryVisibility(int visibility)
  {
    // Does nothing until the row has been bound once.
    if (summaryView != null) {
      summaryView.setVisibility(visibility);
    }
  }

  public void setTitleTextSize(float size)
  {
    if (titleView != null) {
      // The size is taken as raw pixels, not scaled units.
      titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
  }

  /**
   * An offer that also carries the activity, so the badge label comes from that activity's
   * resources.
   */
  private static class UpsellTierOffer extends TierOfferBase.TierOffer {
    private final EvernotePreferenceActivity activity;

    UpsellTierOffer(EvernotePreferenceActivity activity, UserTier tier, String type, String context)
    {
      super(tier, type, context);
      this.activity = activity;
    }
  }


}
