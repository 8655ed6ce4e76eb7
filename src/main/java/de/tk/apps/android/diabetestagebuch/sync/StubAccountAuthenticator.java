/*
 * Gives the system an account authenticator to bind to without managing any real accounts or
 * tokens. AuthenticatorService creates it in onCreate and returns its binder. Adding an account
 * and confirming credentials return null, and every other operation throws
 * UnsupportedOperationException.
 */
package de.tk.apps.android.diabetestagebuch.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.content.Context;
import android.os.Bundle;

public final class StubAccountAuthenticator extends AbstractAccountAuthenticator {

	public StubAccountAuthenticator(Context context) {

		super(context);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		// The exception reaches whoever invoked the account operation, since no result Bundle is
		// built.
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
		// A null result supplies no Bundle, so no account is created through this authenticator.
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
		// No credential check takes place, and callers receive no result Bundle.
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String getAuthTokenLabel(String authTokenType) {
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
		throw new UnsupportedOperationException();
	}

}
