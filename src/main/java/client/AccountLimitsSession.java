package client;

import com.evernote.thrift.TException;

import tiers.AccountLimits;
import tiers.ServiceLevel;
import tiers.UserException;

/**
 * A user store session that answers the account limits of each service level.
 */
public interface AccountLimitsSession {

    AccountLimits getAccountLimits(ServiceLevel level) throws UserException, TException;
}
