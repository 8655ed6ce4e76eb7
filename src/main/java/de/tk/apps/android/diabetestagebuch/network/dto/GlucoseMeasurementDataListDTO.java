/*
 * Wraps a list of glucose entries for transfer.
 */
package de.tk.apps.android.diabetestagebuch.network.dto;

import java.util.ArrayList;

@SuppressWarnings({"unused"})
public class GlucoseMeasurementDataListDTO
{
	private ArrayList<GlucoseMeasurementDataDTO> data;
	
	
	// Keeps the caller's list as given, so later changes to that list show up here.
	public GlucoseMeasurementDataListDTO(ArrayList<GlucoseMeasurementDataDTO> data)
	{
		this.data = data;
	}
	
	// The varargs form copies the given entries into a new list presized to their count; zero
	// arguments give an empty list.
	public GlucoseMeasurementDataListDTO(GlucoseMeasurementDataDTO... data)
	{
		final ArrayList<GlucoseMeasurementDataDTO> dataList = new ArrayList<>(data.length);
		for(GlucoseMeasurementDataDTO glucoseMeasurementDataDTO : data)
			dataList.add(glucoseMeasurementDataDTO);
		this.data = dataList;
	}
	
	public ArrayList<GlucoseMeasurementDataDTO> getData()
	{
		return data;
	}
	
	public void setData(ArrayList<GlucoseMeasurementDataDTO> data)
	{
		this.data = data;
	}
}
