package com.meldavo.listview;

/**
 * Data object for an item of the drop down navigation by date
 * 
 */
public class DateSpinnerItem {
	
	private String date;
	private long millis;
	private int position;
	
	public DateSpinnerItem (String dateString, long dateMillis, int currentPosition) {
		this.millis = dateMillis;
		this.date = dateString;
		this.position = currentPosition;
	}

	public int getPosition() {
		return position;
	}
	
	public long getMillis() {
		return millis;
	}
	
	public String getDate() {
		return date;
	}
	
	@Override
	public String toString() {
		return date;
	}
	

}
