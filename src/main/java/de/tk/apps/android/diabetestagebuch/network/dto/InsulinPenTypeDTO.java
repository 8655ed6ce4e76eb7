/*
 * Describes one insulin pen dose: type id, name, dose group and amount. It is filled through the
 * constructor and changed through plain setters, and GlucoseMeasurementDataDTO holds a list of
 * these per entry. None of the setters checks its value.
 */
package de.tk.apps.android.diabetestagebuch.network.dto;

@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class InsulinPenTypeDTO
{
	// Accepted values for insulinGroup; the setters do not enforce them, so any string can be
	// stored.
	public static final String INSULIN_GROUP_BOLUS = "BOLUS";
	public static final String INSULIN_GROUP_BASAL = "BASAL";
	public static final String INSULIN_GROUP_BASALRATE = "BASALRATE";
	
	private long insulinTypeId;
	private String name;
	private String insulinGroup;
	// A primitive float, so an unset amount reads 0 and can never be null.
	private float insulinAmount;
	
	
	public InsulinPenTypeDTO(long insulinTypeId, String name, String insulinGroup, float insulinAmount)
	{
		this.insulinTypeId = insulinTypeId;
		this.name = name;
		this.insulinGroup = insulinGroup;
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
	
	public String getInsulinGroup()
	{
		return insulinGroup;
	}
	
	public void setInsulinGroup(String insulinGroup)
	{
		this.insulinGroup = insulinGroup;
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
