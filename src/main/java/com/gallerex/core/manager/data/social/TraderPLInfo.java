/*
 * Holds an integer type and a list of GeoPoint PL data points.
 */
package com.gallerex.core.manager.data.social;

import com.gallerex.core.manager.data.social.manager.GeoPoint;

import java.util.List;

public class TraderPLInfo {
	public int type;
	public	List<GeoPoint>	data;	// PL data list
}
