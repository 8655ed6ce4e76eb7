/*
 * Data holder for one tablet type. The constructor sets id and name, and active keeps its default
 * false, because no code here assigns it.
 */
package de.tk.apps.android.diabetestagebuch.network.dto;

/**
 * One tablet the user can choose, from the user data's insulinTabletTypes.
 */
@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class InsulinTabletTypeChoiceDTO
{
	private long id;
	private String name;
	private boolean active;
	
	
	public InsulinTabletTypeChoiceDTO(long id, String name)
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
}
