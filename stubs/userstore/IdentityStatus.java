// Stand-in for the maker's userstore thrift enum IdentityStatus: the state of a login identity (the values the app reads).
package userstore;

public enum IdentityStatus {
    NOT_FOUND_PHONE,
    NOT_FOUND_PHONE_TWO_FACTOR_IN_USE
}
