/*
 * Holds the ids of the measurements to delete; the setter stores the caller's list itself rather
 * than a copy.
 */
package de.tk.apps.android.diabetestagebuch.network.dto;

import java.util.ArrayList;

@SuppressWarnings({"unused"})
public class DeleteGlucoseMeasurementDataListDTO
{
	private ArrayList<String> measurementIds;


	public void setMeasurementIds(ArrayList<String> measurementIds)
	{
		this.measurementIds = measurementIds;
	}
}
