/*
 * Shows the first-launch magic-mode text, white on black and centered, and removes its own
 * fragment from the parent fragment manager on the first tap.
 */
package com.evernote.android.multishotcamera.magic.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obnevio.eldaren.R;

/** The first-launch introduction of the magic mode; a tap closes it. */
public class FleMagicModeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView textView = new TextView(inflater.getContext());
        textView.setText(R.string.amsc_fle_magic);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(Color.BLACK);
        textView.setGravity(Gravity.CENTER);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal goes through the parent manager, the one that holds this fragment. The
                // commit runs later, so the view stays until the transaction executes, and commit
                // throws if the host has already saved its state.
                getParentFragmentManager().beginTransaction().remove(FleMagicModeFragment.this).commit();
            }
        });
        return textView;
    }
}
