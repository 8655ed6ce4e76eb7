/*
 * Represents one glucose diary entry: glucose values, insulin pens and tablets, meal, exercise,
 * carbohydrates, keywords, comment and source, along with the string codes those fields accept.
 * Times enter and leave the class in milliseconds but are stored as whole seconds, so the
 * measurement time setter and getter convert in each direction. The comparison works on those
 * stored seconds. A second constructor fills the time, glucose values and meal from a
 * BleGlucoseRecord through the same setters other callers use.
 */
package de.tk.apps.android.diabetestagebuch.network.dto;

import de.tk.apps.android.diabetestagebuch.ble.BleGlucoseRecord;

import java.util.ArrayList;

import org.joda.time.DateTime;

@SuppressWarnings({"unused", "RedundantIfStatement", "FieldCanBeLocal"})
public class GlucoseMeasurementDataDTO implements Comparable<GlucoseMeasurementDataDTO>
{
	// Codes for where an entry came from; only setSource writes the field, and the class has no
	// getter for it.
	public interface Source
	{
		String WEB_MANUAL		  = "WEB_MANUAL";
		String WEB_IMPORT		  = "WEB_IMPORT";
		String PHONE_MANUAL 		= "PHONE_MANUAL";
		String PHONE_GLUCOSE_METER	= "PHONE_GLUCOSE_METER";
		String UNKNOWN				= "UNKNOWN";
	}
	
	// Meal codes; the BLE constructor produces only the first two itself and passes any other
	// non-NONE meal name through unchanged.
	public static final String MEAL_TYPE_BEFORE_MEAL = "BEFOREMEAL";
	public static final String MEAL_TYPE_AFTER_MEAL = "AFTERMEAL";
	public static final String MEAL_TYPE_FASTING = "FASTING";
	public static final String MEAL_TYPE_CASUAL = "CASUAL";
	public static final String MEAL_TYPE_BEDTIME = "BEDTIME";
	public static final String[] MEAL_TYPES =
		{MEAL_TYPE_BEFORE_MEAL, MEAL_TYPE_AFTER_MEAL, MEAL_TYPE_FASTING, MEAL_TYPE_CASUAL, MEAL_TYPE_BEDTIME};

	// Exercise intensity codes, kept in their German spelling exactly as the strings are sent.
	public static final String EXERCISE_INTENSITY_NONE = "KEINE";
	public static final String EXERCISE_INTENSITY_LIGHT = "LEICHT";
	public static final String EXERCISE_INTENSITY_MEDIUM = "MITTEL";
	public static final String EXERCISE_INTENSITY_HIGH = "HOCH";
	public static final String[] EXERCISE_INTENSITIES =
		{EXERCISE_INTENSITY_NONE, EXERCISE_INTENSITY_LIGHT, EXERCISE_INTENSITY_MEDIUM, EXERCISE_INTENSITY_HIGH};

	private Long id;
	// Whole seconds since the epoch, not milliseconds; write it through setMeasurementTime so the
	// division is applied.
	private long measurementTime;
	private Float glucoseConcentrationInMmolPerL;
	private Float glucoseConcentrationInMgPerDl;
	private ArrayList<InsulinPenTypeDTO> insulinPenTypes;
	private Boolean insulinPumpActive;
	private ArrayList<InsulinTabletTypeDTO> insulinTabletTypes;
	private String meal;
	private Integer exerciseDurationInSeconds;
	private String exerciseIntensity;
	private Float carbohydrateInBreadUnit;
	private Float carbohydrateInCarbUnit;
	private ArrayList<String> keywords;
	private String comment;
	private String source;
	
	
	public GlucoseMeasurementDataDTO()
	{}

	// Builds an entry from a BLE glucose record: it applies the record's minute offset to the
	// time, copies both glucose units and maps the meal flag.
	public GlucoseMeasurementDataDTO(BleGlucoseRecord bleGlucoseRecord)
	{
		DateTime dateTime = new DateTime(bleGlucoseRecord.time);
		// The offset is in minutes. A record with time t and an offset of 60 gives t plus
		// 3,600,000 ms, which is then stored as seconds.
		if(bleGlucoseRecord.timeOffset != 0)
			dateTime = dateTime.plusMinutes(bleGlucoseRecord.timeOffset);
		setMeasurementTime(dateTime.getMillis());
		// Both concentrations start as null, so a unit the record lacks stays null rather than
		// holding a default.
		setGlucoseConcentrationInMgPerDl(null);
		setGlucoseConcentrationInMmolPerL(null);
		if(bleGlucoseRecord.glucoseMgDl != null)
			setGlucoseConcentrationInMgPerDl(bleGlucoseRecord.glucoseMgDl.floatValue());
		// The mmol/L value is copied as is, null included, while mg/dL is converted to Float only
		// when present.
		setGlucoseConcentrationInMmolPerL(bleGlucoseRecord.glucoseMmolL);
		BleGlucoseRecord.MealInformation mealInformation = bleGlucoseRecord.mealInformation;
		// mealInformation must not be null here. NONE leaves meal null.
		if(!mealInformation.equals(BleGlucoseRecord.MealInformation.NONE))
		{
			String meal = mealInformation.name();
			// Only the pre- and postprandial names are translated; for any other value, meal keeps
			// the enum name.
			if(meal.equals(BleGlucoseRecord.MealInformation.PREPRANDIAL.name()))
				meal = MEAL_TYPE_BEFORE_MEAL;
			if(meal.equals(BleGlucoseRecord.MealInformation.POSTPRANDIAL.name()))
				meal = MEAL_TYPE_AFTER_MEAL;
			setMeal(meal);
		}
	}
	
	
	// Unboxes the Long id, so it throws a NullPointerException if the id was never set.
	public long getId()
	{
		return id;
	}
	
	public void setId(Long id)
	{
		this.id = id;
	}
	
	// Scales the stored seconds back to milliseconds, which drops sub-second precision: setting
	// 1234 returns 1000.
	public long getMeasurementTime()
	{
		return measurementTime * 1000;
	}
	
	public void setMeasurementTime(long measurementTime)
	{
		this.measurementTime = measurementTime / 1000;
	}
	
	public Float getGlucoseConcentrationInMmolPerL()
	{
		return glucoseConcentrationInMmolPerL;
	}
	
	public void setGlucoseConcentrationInMmolPerL(Float glucoseConcentrationInMmolPerL)
	{
		this.glucoseConcentrationInMmolPerL = glucoseConcentrationInMmolPerL;
	}
	
	public Float getGlucoseConcentrationInMgPerDl()
	{
		return glucoseConcentrationInMgPerDl;
	}
	
	public void setGlucoseConcentrationInMgPerDl(Float glucoseConcentrationInMgPerDl)
	{
		this.glucoseConcentrationInMgPerDl = glucoseConcentrationInMgPerDl;
	}
	
	public ArrayList<InsulinPenTypeDTO> getInsulinPenTypes()
	{
		return insulinPenTypes;
	}
	
	public void setInsulinPenTypes(ArrayList<InsulinPenTypeDTO> insulinPenTypes)
	{
		this.insulinPenTypes = insulinPenTypes;
	}
	
	// Unboxes insulinPumpActive, which has no setter here, so a null value throws on this call.
	public boolean isInsulinPumpActive()
	{
		return insulinPumpActive;
	}
	
	public ArrayList<InsulinTabletTypeDTO> getInsulinTabletTypes()
	{
		return insulinTabletTypes;
	}
	
	public void setInsulinTabletTypes(ArrayList<InsulinTabletTypeDTO> insulinTabletTypes)
	{
		this.insulinTabletTypes = insulinTabletTypes;
	}
	
	public String getMeal()
	{
		return meal;
	}
	
	public void setMeal(String meal)
	{
		this.meal = meal;
	}
	
	public Integer getExerciseDurationInSeconds()
	{
		return exerciseDurationInSeconds;
	}
	
	public void setExerciseDurationInSeconds(Integer exerciseDurationInSeconds)
	{
		this.exerciseDurationInSeconds = exerciseDurationInSeconds;
	}
	
	public String getExerciseIntensity()
	{
		return exerciseIntensity;
	}
	
	public void setExerciseIntensity(String exerciseIntensity)
	{
		this.exerciseIntensity = exerciseIntensity;
	}
	
	public Float getCarbohydrateInBreadUnit()
	{
		return carbohydrateInBreadUnit;
	}
	
	public void setCarbohydrateInBreadUnit(Float carbohydrateInBreadUnit)
	{
		this.carbohydrateInBreadUnit = carbohydrateInBreadUnit;
	}
	
	public Float getCarbohydrateInCarbUnit()
	{
		return carbohydrateInCarbUnit;
	}
	
	public void setCarbohydrateInCarbUnit(Float carbohydrateInCarbUnit)
	{
		this.carbohydrateInCarbUnit = carbohydrateInCarbUnit;
	}
	
	public ArrayList<String> getKeywords()
	{
		return keywords;
	}
	
	public void setKeywords(ArrayList<String> keywords)
	{
		this.keywords = keywords;
	}
	
	public String getComment()
	{
		return comment;
	}
	
	public void setComment(String comment)
	{
		this.comment = comment;
	}
	
	public void setSource(String source)
	{
		this.source = source;
	}

	// Newest measurements first; both sides compared in seconds.
	@Override
	public int compareTo(GlucoseMeasurementDataDTO another)
	{
		// Two entries in the same second compare as equal, even when their millisecond times
		// differ.
		if(measurementTime < another.measurementTime)
			return 1;
		else if(measurementTime > another.measurementTime)
				return -1;
		else
			return 0;
	}
}
