/*
 * Holds an export time range and a password; both range setters take milliseconds and store whole
 * seconds, so 1999 ms is stored as 1.
 */
package de.tk.apps.android.diabetestagebuch.network.dto;

@SuppressWarnings({"unused", "ForLoopReplaceableByForEach"})
public class ExportDTO
{
	private long from;
	private long to;
	private String password;

			
	public void setFrom(long from)
	{
		this.from = from / 1000;
	}
				
	public void setTo(long to)
	{
		this.to = to / 1000;
	}
				
	public void setPassword(String password)
	{
		this.password = password;
	}
}
