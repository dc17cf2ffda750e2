/*
 * Geographic helpers for the company map. Coordinates are parsed from the models' strings,
 * distances come from the haversine formula, and getCenterCommpay uses both to pick the company in
 * the densest group.
 */
package com.android.zjbuyer.map;

import com.amap.api.maps2d.model.LatLng;
import com.android.zjbuyer.model.MapCommpanyInfo;

import java.util.ArrayList;

public class MapHelper {

	private static final double EARTH_RADIUS_KM = 6378.137;
	private static final double NEIGHBOUR_KM = 5;

	/** The company's position; an empty or malformed coordinate counts as 0. */
	public static LatLng model2LatLng(MapCommpanyInfo info) {
		return new LatLng(parse(info.latitude), parse(info.longitude));
	}

	/** Great-circle distance in kilometres. */
	public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		// s is the central angle in radians, so multiplying by the radius gives kilometres; one
		// degree of latitude is about 111.32 km, so 5 km is about 0.045 degrees.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * EARTH_RADIUS_KM;
	}

	/**
	 * The company with the most others within 5 km, among those with coordinates; null when none has
	 * any.
	 */
	public static MapCommpanyInfo getCenterCommpay(ArrayList<MapCommpanyInfo> infos) {
		if (infos == null) return null;
		MapCommpanyInfo center = null;
		int mostNeighbours = -1;
		for (MapCommpanyInfo info : infos) {
			LatLng point = model2LatLng(info);
			// A 0 latitude or longitude marks a missing or unparsable coordinate, so that company
			// is neither scored nor counted as a neighbour.
			if (point.latitude == 0 || point.longitude == 0) continue;
			int neighbours = 0;
			for (MapCommpanyInfo other : infos) {
				LatLng otherPoint = model2LatLng(other);
				if (otherPoint.latitude != 0 && otherPoint.longitude != 0 && getDistance(point.latitude,
						point.longitude, otherPoint.latitude, otherPoint.longitude) <= NEIGHBOUR_KM) {
					neighbours++;
				}
			}
			// mostNeighbours starts at -1, so the first scored company always wins once; the
			// strict comparison keeps the earlier company on a tie. The nested loops make the work
			// grow with the square of the list size.
			if (neighbours > mostNeighbours) {
				mostNeighbours = neighbours;
				center = info;
			}
		}
		return center;
	}

	private static double parse(String value) {
		try {
			return Double.parseDouble(value);
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
