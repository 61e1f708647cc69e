package com.evernote.payment;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * Titles the payment page's tabs with the title of the tier on sale; 0 leaves the tabs untitled.
 */
class TabTitleStrategy implements TabLayoutMediator.TabConfigurationStrategy {

    @StringRes
    private final int titleRes;

    TabTitleStrategy(@StringRes int titleRes) {
        this.titleRes = titleRes;
    }

    @Override
    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
        if (titleRes != 0) {
            tab.setText(titleRes);
        }
    }
}
