/*
 * Callback handed the HotSpot the user clicked.
 */
package com.meldavo.map;

public interface OnClickHotspot {

	void onClickHotSpot(HotSpot hotspot);
	
}
