/*
 * Writes MagicGalleryActivity's release type and share helper fields from the providers held by
 * this injector. injectMembers asks each provider for a value on every call, release type first,
 * and assigns it straight to the activity's package-visible fields. The static inject methods set
 * a single field without a provider.
 */
package com.evernote.android.multishotcamera.magic;

import app.factory.ShareIntentHelper;
import dagger.MembersInjector;
import release.ReleaseType;

public final class MagicGalleryActivity_MembersInjector implements MembersInjector<MagicGalleryActivity> {
  private final javax.inject.Provider<ReleaseType> mReleaseTypeProvider;

  private final javax.inject.Provider<ShareIntentHelper> mFileSharingProvider;

  /**
   * The constructor and create only store the providers; nothing is read until injectMembers runs.
   */
  public MagicGalleryActivity_MembersInjector(javax.inject.Provider<ReleaseType> mReleaseTypeProvider,
      javax.inject.Provider<ShareIntentHelper> mFileSharingProvider) {
    this.mReleaseTypeProvider = mReleaseTypeProvider;
    this.mFileSharingProvider = mFileSharingProvider;
  }

  public static MembersInjector<MagicGalleryActivity> create(javax.inject.Provider<ReleaseType> mReleaseTypeProvider,
      javax.inject.Provider<ShareIntentHelper> mFileSharingProvider) {
    return new MagicGalleryActivity_MembersInjector(mReleaseTypeProvider, mFileSharingProvider);
  }

  @Override
  public void injectMembers(MagicGalleryActivity instance) {
    injectMReleaseType(instance, mReleaseTypeProvider.get());
    injectMFileSharing(instance, mFileSharingProvider.get());
  }

  public static void injectMReleaseType(MagicGalleryActivity instance, ReleaseType mReleaseType) {
    instance.mReleaseType = mReleaseType;
  }

  public static void injectMFileSharing(MagicGalleryActivity instance,
      ShareIntentHelper mFileSharing) {
    instance.mFileSharing = mFileSharing;
  }
}
