package com.evernote.ui.landing;

import com.evernote.android.firebase.FirebaseHelper;
import com.evernote.android.plurals.PluralFormatter;
import release.ReleaseType;

/**
 * Static setters that write dependencies straight into LandingActivity fields. Each call
 * overwrites the earlier value.
 */
public final class LandingActivityMembersInjector implements dagger.MembersInjector<LandingActivity> {
  public static void injectReleaseType(LandingActivity instance, ReleaseType releaseType) {
    instance.mReleaseType = releaseType;
  }

  public static void injectPlayServicesResolver(LandingActivity instance,
      FirebaseHelper playServicesResolver) {
    instance.mPlayServicesResolver = playServicesResolver;
  }

  public static void injectPlurr(LandingActivity instance, PluralFormatter plurr) {
    instance.mPlurr = plurr;
  }
}
