package provider;

/**
 * The type that the profile sharing screens' providers extend (ProfileSharingBase). Its callers use
 * none of its members, so it declares none.
 */
public class SharingProvider {
}
