/*
 * Holds a user's profile: role, diabetes type and therapy, glucose targets and limits, insulin
 * pen, pump, basal-rate and tablet settings, carbohydrate unit and keyword texts. Nested
 * interfaces list the string codes those fields use. The therapy predicates derive insulin, pump
 * and tablet use from the therapy code alone. The pen and tablet getters remove inactive choices
 * from the stored lists in place. After a pen getter call, getBasalrateInsulinType also sees only
 * active pens.
 */
package de.tk.apps.android.diabetestagebuch.network.dto;

import java.util.ArrayList;
import java.util.Iterator;

@SuppressWarnings("unused")
public class UserDataDTO
{
	/**
	 * Codes for carbUnit; the field is a plain string and is not checked against them.
	 */
	public interface CarbUnit
	{
		String BU = "BU";
		String CU = "CU";
	}
	
	public interface GlucoseUnit
	{
		String MG = "MG";
		String MMOL = "MMOL";
	}
	
	/**
	 * Therapy codes that the isInsulin, isInsulinPump and isTablets checks compare against.
	 */
	public interface DiabetesTherapy
	{
		String BASE_THERAPY_WITHOUT_MEDICATION = "BASE_THERAPY_WITHOUT_MEDICATION";
		String HYPOGLYCEMIC_TABLETS = "HYPOGLYCEMIC_TABLETS";
		String HYPOGLYCEMIC_TABLETS_AND_INSULIN = "HYPOGLYCEMIC_TABLETS_AND_INSULIN";
		String INSULIN_THERAPY = "INSULIN_THERAPY";
		String INSULIN_PUMP_THERAPY = "INSULIN_PUMP_THERAPY";
	}
	
	public interface DiabetesType
	{
		String TYPE_1 = "TYPE_1";
		String TYPE_2 = "TYPE_2";
		String TYPE_3 = "TYPE_3";
		String TYPE_4 = "TYPE_4";
	}
	
	public interface TkRole
	{
		String ROLE_UNKNOWN = "ROLE_UNKNOWN";
		String ROLE_INSURANT = "ROLE_INSURANT";
		String ROLE_GUEST = "ROLE_GUEST";
	}
	
	private String participantHash;
	private String tkRole;
	private String diabetesType;
	private String diabetesTherapy;
	/**
	 * Primitive flags and numbers read as false or 0 when not set.
	 */
	private boolean mmolPerLiterAsDefault;
	private float upperGlucoseTarget;
	private float lowerGlucoseTarget;
	private float upperGlucoseLimit;
	private float lowerGlucoseLimit;
	private int measurementsPerDay;
	private boolean usesInsulinPen;
	private ArrayList<InsulinPenTypeChoiceDTO> insulinPenTypes;
	private boolean usesBasalrate;
	private float insulinPumpBasalRate;
	private ArrayList<Float> basalrates;
	private boolean usesInsulinPump;
	private boolean usesInsulinTablets;
	private ArrayList<InsulinTabletTypeChoiceDTO> insulinTabletTypes;
	private boolean usesCarbUnit;
	private String carbUnit;
	private ArrayList<String> keywordTexts;
	
	
	public String getParticipantHash()
	{
		return participantHash;
	}
	
	public String getTkRole()
	{
		return tkRole;
	}
	
	public String getDiabetesType()
	{
		return diabetesType;
	}
	
	public String getDiabetesTherapy()
	{
		return diabetesTherapy;
	}
	
	public boolean isMmolPerLiterAsDefault()
	{
		return mmolPerLiterAsDefault;
	}
	
	public float getUpperGlucoseTarget()
	{
		return upperGlucoseTarget;
	}
	
	public float getLowerGlucoseTarget()
	{
		return lowerGlucoseTarget;
	}
	
	public float getUpperGlucoseLimit()
	{
		return upperGlucoseLimit;
	}
	
	public float getLowerGlucoseLimit()
	{
		return lowerGlucoseLimit;
	}
	
	public int getMeasurementsPerDay()
	{
		return measurementsPerDay;
	}
	
	public boolean isUsesInsulinPen()
	{
		return usesInsulinPen;
	}
	
	/**
	 * Removes inactive pen choices from the stored list itself and returns that same list, so the
	 * removal persists for later calls. insulinPenTypes must not be null, or iterator() throws.
	 */
	public ArrayList<InsulinPenTypeChoiceDTO> getInsulinPenTypes()
	{
		for(Iterator<InsulinPenTypeChoiceDTO> iterator = insulinPenTypes.iterator(); iterator.hasNext(); )
		{
			InsulinPenTypeChoiceDTO insulinPenType = iterator.next();
			if(!insulinPenType.isActive())
				iterator.remove();
		}
		return insulinPenTypes;
	}

	public boolean isUsesBasalrate()
	{
		return usesBasalrate;
	}
	
	public float getInsulinPumpBasalRate()
	{
		return insulinPumpBasalRate;
	}
	
	public ArrayList<Float> getBasalrates()
	{
		return basalrates;
	}
	
	public boolean isUsesInsulinPump()
	{
		return usesInsulinPump;
	}
	
	public boolean isUsesInsulinTablets()
	{
		return usesInsulinTablets;
	}
	
	/**
	 * Same in-place removal of inactive entries as the pen getter, on the tablet list. The list
	 * must not be null.
	 */
	public ArrayList<InsulinTabletTypeChoiceDTO> getInsulinTabletTypes()
	{
		for(Iterator<InsulinTabletTypeChoiceDTO> iterator = insulinTabletTypes.iterator(); iterator.hasNext(); )
		{
			InsulinTabletTypeChoiceDTO insulinPenTypeChoiceDTO = iterator.next();
			if(!insulinPenTypeChoiceDTO.isActive())
				iterator.remove();
		}
		return insulinTabletTypes;
	}

	public boolean isUsesCarbUnit()
	{
		return usesCarbUnit;
	}
	
	public String getCarbUnit()
	{
		return carbUnit;
	}
	
	public ArrayList<String> getKeywordTexts()
	{
		return keywordTexts;
	}

	/**
	 * True for the tablets-and-insulin and insulin-therapy codes; diabetesTherapy must be
	 * non-null, since equals is called on it.
	 */
	public boolean isInsulin()
	{
		return diabetesTherapy.equals(DiabetesTherapy.HYPOGLYCEMIC_TABLETS_AND_INSULIN)
			|| diabetesTherapy.equals(DiabetesTherapy.INSULIN_THERAPY);
	}

	public boolean isInsulinPump()
	{
		return diabetesTherapy.equals(DiabetesTherapy.INSULIN_PUMP_THERAPY);
	}

	/**
	 * The tablets-and-insulin code counts here as well as in isInsulin, so both can be true for
	 * one user.
	 */
	public boolean isTablets()
	{
		return diabetesTherapy.equals(DiabetesTherapy.HYPOGLYCEMIC_TABLETS_AND_INSULIN)
			|| diabetesTherapy.equals(DiabetesTherapy.HYPOGLYCEMIC_TABLETS);
	}

	/**
	 * Returns the first pen choice flagged as the basal-rate type, or null when the list is null
	 * or nothing matches. Inactive entries are still included unless getInsulinPenTypes already
	 * removed them.
	 */
	public InsulinPenTypeChoiceDTO getBasalrateInsulinType()
	{
		if(insulinPenTypes != null)
			for(final InsulinPenTypeChoiceDTO insulinPenType : insulinPenTypes)
			{
				if(insulinPenType.isBasalrateInsulinType())
					return insulinPenType;
			}
		return null;
	}
}
