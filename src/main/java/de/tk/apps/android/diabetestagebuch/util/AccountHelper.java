/*
 * Reads a user-data value from the first account of the app's own account type, and returns null
 * when the device holds no account of that type.
 */
package de.tk.apps.android.diabetestagebuch.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public final class AccountHelper {

    static String getAccountSecret(Context pContext) {
        String secret = null;
        AccountManager accountManager = AccountManager.get(pContext);
        final Account[] accountsByType = accountManager.getAccountsByType("de.tk.apps.android.diabetestagebuch.auth");
        if (accountsByType.length != 0) {
            // With several accounts of this type, only the first one in the returned array is
            // used.
            final Account selectedAccount = accountsByType[0];
            secret = accountManager.getUserData(selectedAccount, "de.tk.apps.android.diabetestagebuchauth.secret");
        }
        return secret;
    }

}
