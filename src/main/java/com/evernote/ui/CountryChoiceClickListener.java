/*
 * Handles clicks on the two country choices. It saves the guessed or the locale country string for
 * the activity, then finishes the activity.
 */
package com.evernote.ui;

import android.view.View;

import com.obnevio.eldaren.R;

import country.CountryUtil;

class CountryChoiceClickListener implements View.OnClickListener {
    final CountryChoiceActivity activity;
    final String guessedCountry;
    final String localeCountry;

    CountryChoiceClickListener(CountryChoiceActivity countryChoiceActivity,
                               String guessedCountry, String localeCountry) {
        activity = countryChoiceActivity;
        this.guessedCountry = guessedCountry;
        this.localeCountry = localeCountry;
    }


    @Override
    public void onClick(View view) {
        // Ids other than the two buttons, -1 included, match no branch, so the click does nothing.
        if (view.getId() != -1) {
            if (view.getId() == R.id.guessed_country) {
                // The country is saved before finish, so it is stored before the activity closes.
                CountryUtil.saveCountry(activity, guessedCountry);
                activity.finish();
            } else if (view.getId() == R.id.locale_country) {
                CountryUtil.saveCountry(activity, localeCountry);
                activity.finish();
            }
        }
    }
}
