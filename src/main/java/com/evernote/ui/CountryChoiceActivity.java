package com.evernote.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obnevio.eldaren.R;

import java.util.Locale;

import country.CountryUtil;

/**
 * Lets the user pick their country: the one guessed from the SIM or network, or the one of the
 * device's locale. The pick is saved and the screen closes.
 */
public class CountryChoiceActivity extends ENActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.country_choice_activity);
        String guessedCountry = CountryUtil.getCurrentCountry(this);
        String localeCountry = Locale.getDefault().getCountry();
        View.OnClickListener listener = new CountryChoiceClickListener(this, guessedCountry, localeCountry);
        TextView guessedView = findViewById(R.id.guessed_country);
        guessedView.setText(new Locale("", guessedCountry).getDisplayCountry());
        guessedView.setOnClickListener(listener);
        TextView localeView = findViewById(R.id.locale_country);
        localeView.setText(new Locale("", localeCountry).getDisplayCountry());
        localeView.setOnClickListener(listener);
    }
}
