package com.evernote.sharing.profile;

import mvp.MvpView;

/**
 * The view side the profile sharing screen gives its {@link mvp.MvpPresenter}: the fragment itself
 * shows the results (they arrive through RxBus), so this delegate adds nothing.
 */
public class ProfileSharingDelegate implements MvpView {
}
