/*
 * Describes one tablet dose by type id, name and amount, like the pen dose but without a group.
 * GlucoseMeasurementDataDTO keeps a list of these for each entry.
 */
package de.tk.apps.android.diabetestagebuch.network.dto;

@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class InsulinTabletTypeDTO
{
	private long insulinTypeId;
	private String name;
	private float insulinAmount;
	
	
	// Every field is required here; the class has no no-argument constructor.
	public InsulinTabletTypeDTO(long insulinTypeId, String name, float insulinAmount)
	{
		this.insulinTypeId = insulinTypeId;
		this.name = name;
		this.insulinAmount = insulinAmount;
	}
	
	
	public long getInsulinTypeId()
	{
		return insulinTypeId;
	}
	
	public void setInsulinTypeId(long insulinTypeId)
	{
		this.insulinTypeId = insulinTypeId;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public float getInsulinAmount()
	{
		return insulinAmount;
	}
	
	public void setInsulinAmount(float insulinAmount)
	{
		this.insulinAmount = insulinAmount;
	}
}
