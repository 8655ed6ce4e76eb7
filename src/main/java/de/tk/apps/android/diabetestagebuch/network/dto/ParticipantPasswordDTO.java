/*
 * Carries a single password value, set only through the constructor.
 */
package de.tk.apps.android.diabetestagebuch.network.dto;

@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class ParticipantPasswordDTO
{
	private String password;
	
	
	public ParticipantPasswordDTO(String password)
	{
		this.password = password;
	}
}
