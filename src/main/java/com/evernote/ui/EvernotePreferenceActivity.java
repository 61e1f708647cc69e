package com.evernote.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceActivity;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;

import com.evernote.client.AbstractAccount;
import com.obnevio.eldaren.R;

import java.util.List;

/**
 * The settings screen: a list of headers, each opening an {@link EvernotePreferenceFragment}; an
 * intent can open one of them directly with the ":android:show_fragment" extra. It tracks its
 * active account like the other screens.
 */
public class EvernotePreferenceActivity extends PreferenceActivity implements AppAccountProviderPlugin.AccountHost {

    protected final AppAccountProviderPlugin<EvernotePreferenceActivity> accountPlugin = new AppAccountProviderPlugin<>(this);

    /** The message of dialog 14, which tells that this kind of account can't be deleted here. */
    public String expungeTypeMessage;

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 14) {
            return new AlertDialog.Builder(this).setMessage(expungeTypeMessage)
                    .setPositiveButton(android.R.string.ok, null).create();
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 14) {
            ((AlertDialog) dialog).setMessage(expungeTypeMessage);
        }
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        target.add(buildHeader(R.string.mine_about, AboutPreferenceFragment.class));
        target.add(buildHeader(R.string.pref_title_help_and_learning, HelpPreferenceFragment.class));
    }

    private Header buildHeader(int titleRes, Class<? extends EvernotePreferenceFragment> fragment) {
        Header header = new Header();
        header.titleRes = titleRes;
        header.fragment = fragment.getName();
        return header;
    }

    /**
     * Only the app's own preference pages may be opened here.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        try {
            return EvernotePreferenceFragment.class.isAssignableFrom(Class.forName(fragmentName));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Called when one of the preference pages resumes; the screen title follows the page.
     */
    public void onFragmentResumed(EvernotePreferenceFragment fragment) {
        if (fragment.getPreferenceScreen() != null && fragment.getPreferenceScreen().getTitle() != null) {
            setTitle(fragment.getPreferenceScreen().getTitle());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        accountPlugin.handleNewIntent(intent);
    }

    @Override
    public boolean isListeningToAccountChanges() {
        return true;
    }

    @NonNull
    @Override
    public AbstractAccount getAccount() {
        return accountPlugin.mAccount;
    }

    /**
     * Opens the tier carousel at the offer's tier, with the offer type as its offer code; the
     * carousel shows its own prices, so the offer text is not passed on.
     */
    public void showUpsell(UserTier tier, String text, String type) {
        startActivity(TierCarouselActivity.createCarouselIntent(getAccount(), this, true,
                tiers.ServiceLevel.valueOf(tier.name()), type));
    }

    /**
     * Opens the tier carousel at the tier a feature needs, with the offer code of the button that
     * asked and the feature highlighted.
     */
    public void showPremiumPrompt(tiers.ServiceLevel level, String offerCode, String feature) {
        Intent intent = TierCarouselActivity.createCarouselIntent(getAccount(), this, true, level, offerCode);
        TierCarouselActivity.addHighlightedFeatureToIntent(intent, feature);
        startActivity(intent);
    }

    @Override
    public void onActiveAccountChanged(@NonNull AbstractAccount newAccount) {
        invalidateHeaders();
    }

    /**
     * Gives a preference row the background of its place in its group: the first row has rounded
     * top corners, the last rounded bottom corners, a single row both.
     */
    public static void applyItemPosition(Context context, View view, int index, int count) {
        float r = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
        float top = index == 0 ? r : 0;
        float bottom = index == count - 1 ? r : 0;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadii(new float[]{top, top, top, top, bottom, bottom, bottom, bottom});
        view.setBackground(background);
    }
}
