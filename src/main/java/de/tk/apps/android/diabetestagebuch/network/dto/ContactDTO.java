/*
 * Carries a message subject and body, set once through the constructor; the class has no getters.
 */
package de.tk.apps.android.diabetestagebuch.network.dto;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class ContactDTO
{
	private String subject;
	private String text;
	
	
	public ContactDTO(String subject, String text)
	{
		this.subject = subject;
		this.text = text;
	}
}
