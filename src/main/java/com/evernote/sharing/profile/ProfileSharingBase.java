/*
 * An empty subclass of SharingProvider that adds no behavior.
 */
package com.evernote.sharing.profile;

import provider.SharingProvider;

public class ProfileSharingBase extends SharingProvider {
}
