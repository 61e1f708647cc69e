/*
 * Fills three fields of a landing activity from providers: the release type, the Firebase helper
 * and the plural formatter. The instance method asks each provider once per call and hands the
 * value to a static setter. A static setter can also be called alone to set just its one field.
 */
package com.evernote.ui.landing;

import com.evernote.android.firebase.FirebaseHelper;
import com.evernote.android.plurals.PluralFormatter;
import release.ReleaseType;

public final class LandingActivityMembersInjector implements dagger.MembersInjector<LandingActivity> {
  private final javax.inject.Provider<ReleaseType> releaseTypeProvider;
  private final javax.inject.Provider<FirebaseHelper> playServicesResolverProvider;
  private final javax.inject.Provider<PluralFormatter> plurrProvider;

  public LandingActivityMembersInjector(javax.inject.Provider<ReleaseType> releaseTypeProvider,
      javax.inject.Provider<FirebaseHelper> playServicesResolverProvider,
      javax.inject.Provider<PluralFormatter> plurrProvider) {
    this.releaseTypeProvider = releaseTypeProvider;
    this.playServicesResolverProvider = playServicesResolverProvider;
    this.plurrProvider = plurrProvider;
  }

  @Override
  public void injectMembers(LandingActivity instance) {
    // Each injectMembers call gets values from the providers anew, so if a provider returns new
    // objects, each activity instance gets its own.
    injectReleaseType(instance, releaseTypeProvider.get());
    injectPlayServicesResolver(instance, playServicesResolverProvider.get());
    injectPlurr(instance, plurrProvider.get());
  }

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
