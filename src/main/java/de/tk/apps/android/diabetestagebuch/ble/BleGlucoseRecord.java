/*
 * Mutable record of one glucose reading: a sequence number, the value as boxed mg/dL or mmol/L
 * (either may be null), a timestamp, a time offset and three status enums. Only mealInformation
 * gets a default, NONE, in the constructor.
 */
package de.tk.apps.android.diabetestagebuch.ble;

import java.util.Calendar;

@SuppressWarnings("PMD.DataClass")
public final class BleGlucoseRecord {
    public int sequenceNumber;
    public Integer glucoseMgDl;
    public Float glucoseMmolL;
    public Calendar time;
    public int timeOffset;
    public MealInformation mealInformation;
    public MeasurementStatus measurementStatus;
    public TemperatureStatus temperatureStatus;

    public BleGlucoseRecord() {
        // With this default, mealInformation.name() in toString works even when no meal context
        // was set.
        mealInformation = MealInformation.NONE;
    }

    @Override
    public String toString() {
        return "BleGlucoseRecord{" +
                "sequenceNumber=" + sequenceNumber +
                ", glucoseMgDl=" + glucoseMgDl +
                ", glucoseMmolL=" + glucoseMmolL +
                ", time=" + String.format("%02d.%02d.%04d - %02d:%02d:%02d",
                time.get(Calendar.DATE),
                time.get(Calendar.MONTH) + 1,
                time.get(Calendar.YEAR),
                time.get(Calendar.HOUR_OF_DAY),
                time.get(Calendar.MINUTE),
                time.get(Calendar.SECOND)) +
                ", timeOffset=" + timeOffset +
                ", mealInformation=" + mealInformation.name() +
                ", measurementStatus=" + measurementStatus.name() +
                ", temperatureStatus=" + temperatureStatus.name() +
                '}';
    }

    public enum MealInformation {
        NONE, PREPRANDIAL, POSTPRANDIAL, FASTING, CASUAL, BEDTIME
    }

    public enum MeasurementStatus {
        VALID, CONTROL_SOLUTION, LOW, HIGH
    }

    public enum TemperatureStatus {
        VALID, LOW, HIGH
    }
}
