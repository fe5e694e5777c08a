/*
 * Parses one hole's JSON object into its number and three points, front, middle and back, each
 * read from "lat" and "long" fields.
 */
package com.torrivik.lib.helpers;

import org.json.JSONException;
import org.json.JSONObject;

public class Hole {
	private int mHole = 0;
	/**
	 * Fixed order: index 0 front, 1 middle, 2 back; the getters below depend on it.
	 */
	private GeoPoint[] mPoints = new GeoPoint[3];
	
	public Hole(JSONObject o) {
		// A missing key stops parsing at that point, so the later points stay null and mHole may
		// stay 0.
		try {
			mHole = o.getInt("hole");
			JSONObject front = o.getJSONObject("front");
			JSONObject middle = o.getJSONObject("middle");
			JSONObject back = o.getJSONObject("back");
			
			mPoints[0] = new GeoPoint(front.getDouble("lat"), front.getDouble("long"));
			mPoints[1] = new GeoPoint(middle.getDouble("lat"), middle.getDouble("long"));
			mPoints[2] = new GeoPoint(back.getDouble("lat"), back.getDouble("long"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public int getHole() { return mHole; }
	public GeoPoint getFront() { return mPoints[0]; }
	public GeoPoint getMiddle() { return mPoints[1]; }
	public GeoPoint getBack() { return mPoints[2]; }
}
