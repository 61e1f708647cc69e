package com.evernote.cardscan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evernote.android.multishotcamera.magic.MagicIntent;

/**
 * Entry for scanning a business card: opens the multishot camera, whose magic mode recognises
 * business cards (see EvernoteAppHelper.isBusinessCardAllowed), passing on this intent's extras
 * (the account), then closes.
 */
public class MagicCardscanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent camera = new MagicIntent.Builder().build().createIntent(this);
        if (getIntent().getExtras() != null) {
            camera.putExtras(getIntent().getExtras());
        }
        startActivity(camera);
        finish();
    }
}
