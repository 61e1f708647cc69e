package client;

import com.evernote.thrift.TException;

import tiers.AccountLimits;
import tiers.ServiceLevel;
import tiers.UserException;

/**
 * A user store session that answers the account limits of each service level.
 */
<<<<<<<< HEAD:src/main/java/client/AccountLimitsSession.java
public interface AccountLimitsSession {
========
public interface AccountLimitsSession {
>>>>>>>> u4:src/main/java/client/AccountLimitsSession.java

    AccountLimits getAccountLimits(ServiceLevel level) throws UserException, TException;
}
