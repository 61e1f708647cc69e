// Stand-in for the maker's userstore thrift enum IdentityType: the kind of a login identity (the values the app reads).
package userstore;

public enum IdentityType {
    EMAIL,
    PHONE_NUMBER,
    USERNAME
}
