package com.evernote.client;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralsFormatterType;
import com.evernote.util.ServiceLocator;
import com.obnevio.eldaren.R;
import component.ComponentRegistry;
import logging.TaggedLogger;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Account helper class
 */
public final class AccountUtils
{
    protected static final TaggedLogger LOGGER = TaggedLogger.forName(AccountUtils.class.getSimpleName());

    /* Email address pattern */
    private final static Pattern EMAIL_PATTERN = Pattern.compile("[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@[A-Za-z0-9-]+(" +
            "\\.[A-Za-z0-9-]+)*\\.([A-Za-z]{2,})");

    /**
     * Sorts by user id; for the same user id, accounts where {@code isInvalid()} is false come first.
     */
    @NonNull
    public final static Comparator<AbstractAccount> ACCOUNT_COMPARATOR = new Comparator<AbstractAccount>()
    {
        @Override
        public int compare(AbstractAccount object1, AbstractAccount object2)
        {
            if (object1.equals(object2))
            {
                return 0;
            }

            int uid1 = object1.getUserId();
            int uid2 = object2.getUserId();
            boolean primary1 = !object1.isInvalid();
            boolean primary2 = !object2.isInvalid();
            if (uid1 == uid2 && primary1 == primary2)
            {
                return 0;
            }

            // Equal user ids put object1 first when only it is not invalid, otherwise after. Different
            // ids sort ascending, so ids 3 and 5 give -1.
            return ((uid1 == uid2) ? primary1 : (uid1 < uid2)) ? -1 : 1;
        }
    };

    /** The infos of the accounts, in ACCOUNT_COMPARATOR order. */
    public static List<AppAccountInfo> getAccounts(List<AbstractAccount> accounts) {
        List<AbstractAccount> sorted = new ArrayList<>(accounts);
        java.util.Collections.sort(sorted, ACCOUNT_COMPARATOR);
        List<AppAccountInfo> infos = new ArrayList<>();
        for (AbstractAccount account : sorted) {
            infos.add(account.getAccountInfo());
        }
        return infos;
    }

    /**
     * Maps an account to the text shown for it.
     */
    public static final Function<AbstractAccount, String> DISPLAY_NAME = new Function<AbstractAccount, String>() {
        @Override
        public String apply(AbstractAccount abstractAccount) throws Exception {
            boolean isInvalid = abstractAccount.isInvalid();
            AppAccountInfo accountInfo = abstractAccount.getAccountInfo();
            // Invalid accounts show the username; all others show the email text.
            return isInvalid ? accountInfo.getUsername() : accountInfo.getEmail();
        }
    };

    private AccountUtils()
    {
        // Throws even when the constructor is reached through reflection.
        throw new UnsupportedOperationException();
    }

    /**
     * Closes the databases of all accounts.
     */
    public static synchronized void closeAllDatabases()
    {
        // A failure closing one database is logged, and the loop goes on to the rest.
        for (AbstractAccount account : ServiceLocator.accountManager().getAllAccounts())
        {
            try
            {
                account.getDatabase().close();
            }
            catch (Exception e)
            {
                LOGGER.error("Error while closing all DBs", e);
            }
        }
    }

    /**
     * Copies the account from previousIntent into intent; either intent may be null.
     */
    public static void switchAccount(@Nullable final Intent previousIntent, @Nullable final Intent intent)
    {
        AbstractAccount previousAccount = ServiceLocator.accountManager().getAccountFromIntent(previousIntent);
        ServiceLocator.accountManager().putAccountInIntent(intent, previousAccount);
    }

    @Nullable
    public static synchronized AbstractAccount getPrimaryAccount()
    {
        // Returns the first account from getAccounts(false) whose isInvalid() is true, or null if
        // there is none.
        for (final AbstractAccount account : ServiceLocator.accountManager().getAccounts(false))
        {
            if (account.isInvalid())
            {
                return account;
            }
        }
        return null;
    }

    /**
     * Returns the given account if it is null or already primary, null if the user is not a business user,
     * otherwise the primary account with the same user id, or the given account if there is none.
     */
    @Nullable
    public static synchronized AbstractAccount findPrimaryAccount(@Nullable AbstractAccount account)
    {
        if (account == null || account.isInvalid())
        {
            return account;
        }

        AppAccountInfo accountInfo = account.getAccountInfo();
        if (!accountInfo.isBusinessUser())
        {
            return null;
        }

        for (AbstractAccount other : ServiceLocator.accountManager().getAccounts(false))
        {
            if (other.getUserId() == account.getUserId() && other.isInvalid())
            {
                return other;
            }
        }

        return account;
    }

    /**
     * Returns the given account if it is null or already a business account, null if the user is not a business user,
     * otherwise the business account with the same user id, or the given account if there is none.
     */
    @Nullable
    public static synchronized AbstractAccount findBusinessAccount(@Nullable AbstractAccount account)
    {
        if (account == null || account.isNotLoggedIn())
        {
            return account;
        }

        AppAccountInfo accountInfo = account.getAccountInfo();
        if (!accountInfo.isBusinessUser())
        {
            return null;
        }

        for (AbstractAccount other : ServiceLocator.accountManager().getAccounts(false))
        {
            if (other.getUserId() == account.getUserId() && other.isNotLoggedIn())
            {
                return other;
            }
        }

        return account;
    }

    /**
     * Positive values indicate primary accounts and negative numbers the business part of the account.
     */
    public static int getAccountKey(AbstractAccount account)
    {
        // Null gives 0. For example, user id 42 gives 42, or -42 for a business user's account
        // that is not logged in.
        if (account == null)
        {
            return 0;
        }

        if (account.isNotLoggedIn() && account.getAccountInfo().isBusinessUser())
        {
            return -account.getUserId();
        }

        return account.getUserId();
    }

    public static boolean isSyncedRecently(AbstractAccount account)
    {
        // Recent means the last sync was less than 7 days ago, which is 604,800,000 ms. A last
        // sync time in the future gives a negative age and counts as recent.
        long age = System.currentTimeMillis() - account.getAccountInfo().getLastSyncTime();
        long limit = TimeUnit.DAYS.toMillis(7L);
        return age < limit;
    }

    @NonNull
    public static List<AppAccountInfo> getUsers(@Nullable Iterable<? extends AbstractAccount> accounts)
    {
        // Never returns null; a null input gives an empty list.
        List<AppAccountInfo> users = new ArrayList<>();
        if (accounts != null)
        {
            for (AbstractAccount account : accounts)
            {
                users.add(account.getAccountInfo());
            }
        }
        return users;
    }

    /**
     * Returns null when the password is acceptable, otherwise a message to show.
     */
    @Nullable
    public static String getPasswordError(@NonNull final Activity activity, @Nullable final String password, final boolean enforceHardRequirements)
    {
        // This message is returned for null input and for characters outside the allowed set.
        String error = activity.getString(R.string.invalid_password) + " " + activity.getString(R.string.please_try_again);

        if (password == null)
        {
            return error;
        }

        // Leading and trailing whitespace is ignored by all the checks below.
        final String pass = password.trim();

        final PluralFormatter formatter = ComponentRegistry.REGISTRY
            .getComponent(activity, PluralsFormatterType.class)
            .pluralFormatter();

        // Fewer than 6 characters fails only when hard requirements are enforced, while more than
        // 64 always fails.
        if (enforceHardRequirements && (TextUtils.isEmpty(pass) || pass.length() < 6))
        {
            return formatter.format(R.string.plural_password_too_short, "N", Integer.toString(6));
        }
        else if (pass.length() > 64)
        {
            return formatter.format(R.string.plural_password_too_long, "N", Integer.toString(64));
        }
        else if (!android.support.v4.media.session.SessionUtils.matchesRegex("^[A-Za-z0-9!#$%&'()*+,./:;<=>?@^_`{|}~\\[\\]\\\\-]{6,64}$", pass))
        {
            if (enforceHardRequirements || (!TextUtils.isEmpty(pass) && pass.length() >= 6))
            {
                return error;
            }
            else
            {
                return null;
            }
        }
        return null;
    }
}
