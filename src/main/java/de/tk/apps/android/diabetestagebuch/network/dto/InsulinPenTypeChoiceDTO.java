/*
 * Data holder for one insulin pen type. The constructor sets only id and name, so active and
 * basalrateInsulinType keep their default false, because no code here assigns them.
 */
package de.tk.apps.android.diabetestagebuch.network.dto;

/**
 * One insulin the user can choose, from the user data's insulinPenTypes.
 */
@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class InsulinPenTypeChoiceDTO
{
	private long id;
	private String name;
	private boolean active;
	private boolean basalrateInsulinType;
	
	
	public InsulinPenTypeChoiceDTO(long id, String name)
	{
		this.id = id;
		this.name = name;
	}
	
	
	public long getId()
	{
		return id;
	}
	
	public String getName()
	{
		return name;
	}
	
	public boolean isActive()
	{
		return active;
	}
	
	public boolean isBasalrateInsulinType()
	{
		return basalrateInsulinType;
	}
}
