// Stand-in for the maker's userstore thrift enum LoginStatus: how a login name can proceed (the values the app reads).
package userstore;

public enum LoginStatus {
    NOT_FOUND,
    PASSWORD
}
