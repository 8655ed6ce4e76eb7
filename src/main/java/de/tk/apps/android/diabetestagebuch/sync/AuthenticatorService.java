package de.tk.apps.android.diabetestagebuch.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands StubAccountAuthenticator to the account system by binding; it does nothing else.
 */
public class AuthenticatorService extends Service {

	/**
	 * Instance field that stores the authenticator object
	 */
	private StubAccountAuthenticator authenticator;

	/*
     * When the system binds to this Service to make the RPC call
     * return the authenticator's IBinder.
     */
	@Override
	public IBinder onBind(Intent intent) {

		return authenticator.getIBinder();
	}

	/*
	 * Creates an authenticator object when the service is first created
	 */
	@Override
	public void onCreate() {

		// onCreate runs before onBind, so onBind never sees a null authenticator.
		authenticator = new StubAccountAuthenticator(this);
	}

}
