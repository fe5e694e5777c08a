/*
 * A latitude/longitude pair with two ways to measure distance. distanceTo uses
 * Location.distanceBetween and returns metres; distanceToOther applies the spherical law of
 * cosines with a fixed radius.
 */
package com.torrivik.lib.helpers;

import android.location.Location;

public class GeoPoint {
	private double mLat, mLong;
	
	public GeoPoint(double lat, double lon) {
		mLat = lat;
		mLong = lon;
	}
	
	public double getLatatude() { return mLat; }
	public double getLongatude() { return mLong; }
	
	public double distanceTo(GeoPoint gp) {
        return distanceTo(gp.getLatatude(), gp.getLongatude());
	}
	
	public double distanceTo(double lat, double lon) {
        float[] result = new float[1];
        // Only the first element of result is used, which holds the distance in metres.
        Location.distanceBetween(lat, lon, mLat, mLong, result);
        return result[0];
	}
	
	private double RADIANS(double angle) {
    	return Math.PI * angle / 180.0;
    }
	
	// Spherical law of cosines distance, in yards
	public double distanceToOther(GeoPoint gp) {
		return distanceToOther(gp.getLatatude(), gp.getLongatude());
	}
	
	public double distanceToOther(double lat, double lon) {
		double rad = 3963.19059;
		
		// Ninety minus each latitude gives the colatitude, and acos returns the central angle in
		// radians. That angle is scaled by rad and 1760 to give the distance.
		double distance = Math.acos(
				Math.cos(RADIANS(90-mLat)) *
				Math.cos(RADIANS(90-lat)) +
				Math.sin(RADIANS(90-mLat)) *
				Math.sin(RADIANS(90-lat)) *
				Math.cos(RADIANS(mLong - lon))) * rad * 1760;
		
		return distance;
	}
}
