/*
 * Dagger members injector that fills an EvernoteServiceLocator's release type and visibility
 * tracker from two providers. injectMembers asks each provider once per call, release type first,
 * and passes the result to the matching static setter. Either setter can also be called directly
 * to set a single field.
 */
package com.evernote.util;

import release.ReleaseType;
import visibility.VisibilityTracker;

/**
 * Sets the injected fields of {@link com.evernote.util.EvernoteServiceLocator}.
 */
public final class ReleaseVisibilityInjector
  implements dagger.MembersInjector<EvernoteServiceLocator> {
  private final javax.inject.Provider<ReleaseType> releaseTypeProvider;
  private final javax.inject.Provider<VisibilityTracker> visibilityTrackerProvider;

  public ReleaseVisibilityInjector(javax.inject.Provider<ReleaseType> releaseTypeProvider,
      javax.inject.Provider<VisibilityTracker> visibilityTrackerProvider) {
    this.releaseTypeProvider = releaseTypeProvider;
    this.visibilityTrackerProvider = visibilityTrackerProvider;
  }

  /**
   * Each call fetches values from the providers again, so whether instances are shared depends on
   * how the providers are scoped.
   */
  @Override
  public void injectMembers(EvernoteServiceLocator instance) {
    setReleaseType(instance, releaseTypeProvider.get());
    setVisibilityTracker(instance, visibilityTrackerProvider.get());
  }

  public static void setReleaseType(EvernoteServiceLocator instance,
      ReleaseType releaseType) {
    instance.setReleaseType(releaseType);
  }

  public static void setVisibilityTracker(EvernoteServiceLocator instance,
      VisibilityTracker visibilityTracker) {
    instance.setVisibilityTracker(visibilityTracker);
  }
}
