package com.evernote.util;

import release.ReleaseType;
import visibility.VisibilityTracker;

/**
 * Sets the injected fields of {@link com.evernote.util.EvernoteServiceLocator}.
 */
public final class ReleaseVisibilityInjector
  implements dagger.MembersInjector<EvernoteServiceLocator> {

  /**
   * Each setter writes one field of the instance directly and does nothing else.
   */
  public static void setReleaseType(EvernoteServiceLocator instance,
      ReleaseType releaseType) {
    instance.mReleaseType = releaseType;
  }

  public static void setVisibilityTracker(EvernoteServiceLocator instance,
      VisibilityTracker visibilityTracker) {
    instance.mVisibilityTracker = visibilityTracker;
  }
}
