/*
 * Click handler that shows the note's location on a map. It builds a geo URI from the coordinates
 * with the encoded note title as label and starts it when an installed app can resolve it;
 * otherwise it opens a Google Maps web URL, using the .cn host for China accounts. With no
 * location set it only logs and returns.
 */
package com.evernote.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.evernote.util.ServiceLocator;

class NoteInfoLocationClickListener implements View.OnClickListener {

    final NoteInfoFragment fragment;

    NoteInfoLocationClickListener(final NoteInfoFragment fragment) {
        this.fragment = fragment;
    }



    @Override
    public void onClick(View v) {
        if (!fragment.hasLocation) {
            NoteInfoFragment.LOGGER.debugWithThrowable("Location not set",null);
            return;
        }
        double lat = fragment.location.getLatitude();
        double lon = fragment.location.getLongitude();
        String title = fragment.noteTitle;
        String geoUriString =
                "geo:0,0?q=" + lat + "," + lon + "(" + Uri.encode(title) + ")";
        Uri geoUri = Uri.parse(geoUriString);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, geoUri);
        // resolveActivity returns null when no installed activity handles the geo intent, and that
        // selects the web fallback.
        if (mapIntent.resolveActivity(fragment.mActivity.getPackageManager()) != null) {
            fragment.startActivity(mapIntent);
        } else {
            String url;
            try {
                // In case the user has no apps installed that handle geo URIs, fall back to the Google Maps API.
                NoteInfoFragment.LOGGER.debugWithThrowable(
                        "setClickListeners - no activity found to launch Google Maps intent; falling back to using Google Maps API URL" , null);
                if (com.evernote.util.ConfigUtil.isChinaAccount(fragment.mActivity.getAccount())) {
                    url = "http://maps.google.cn/maps?q=loc:" + fragment.location.getLatitude() + "," + fragment.location.getLongitude();
                } else {
                    url = "https://maps.google.com/maps?q=loc:" + fragment.location.getLatitude() + "," + fragment.location.getLongitude();
                }

                // The full URL is logged only on internal builds.
                if (ServiceLocator.features().isInternalBuild()) {
                    NoteInfoFragment.LOGGER.debugWithThrowable( "setClickListeners - opening url = " + url + " (INTERNAL BUILD ONLY MESSAGE)", null);
                }

                mapIntent =new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                fragment.startActivity(mapIntent);
            } catch (Exception e) {
                    NoteInfoFragment.LOGGER.errorWithThrowable( "setClickListeners - exception thrown trying to open maps url: ", e);
            }
        }
    }
}
