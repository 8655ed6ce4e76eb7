/*
 * Holds a token, its validity value and an account status code, all read-only through getters.
 */
package de.tk.apps.android.diabetestagebuch.network.dto;

@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class TokenDTO
{
	// Account status codes to compare against getAccountStatus; the field itself is a plain string
	// and is not checked.
	public interface AccountStatus
	{
		String NOT_EXISTING = "NotExisting";
		String REGISTRATION_NOT_CONFIRMED = "RegistrationNotConfirmed";
		String NOT_REGISTERED = "NotRegistered";
		String REGISTERED = "Registered";
		String GUEST_ACCOUNT_EXPIRED = "GuestAccountExpired";
	}
	
	private String token;
	private long validFor;
	private String accountStatus;
	
	
	public String getAccountStatus()
	{
		return accountStatus;
	}
	
	public String getToken()
	{
		return token;
	}
	
	public long getValidFor()
	{
		return validFor;
	}
}
