/*
 * A value holding a filter label, a position and a FavoritesFilterType, with no setters; toString
 * returns only the label.
 */
package com.meldavo.listview;

public class FavoritesFilterItem{

	private String filter;
	private int position;
	private FavoritesFilterType filterType;
	
	public FavoritesFilterItem(String filter, int position, FavoritesFilterType filterType) {
		this.filter = filter;
		this.position = position;
		this.filterType = filterType;
	}
	
	public int getPosition() {
		return position;
	}

	public String getFilter() {
		return filter;
	}

	/**
	 * Returns the filter type enum value, not the filter string.
	 */
	public FavoritesFilterType getFilterQuery() {
		return filterType;
	}
	
	public enum FavoritesFilterType{
		BY_LOCATION,
		BY_TRACK,
		BY_CATEGORY,
		BY_DATE,
		ALPHABETICALLY
	}

	@Override
	public String toString() {
		return filter;
	}
}
