/*
 * Reads a raw JSON resource with a "holes" array into a Hole array and appends it to a static
 * list, one entry per loadHoles call. getHole then looks holes up by course index and hole number.
 * loadHoles must run before getHole, or getHole throws.
 */
package com.torrivik.lib.helpers;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HoleManager {
	private static final String TAG = "HomeManager";
	
	private static boolean mLoaded = false;
	/**
	 * Course index equals the order of loadHoles calls, starting at 0.
	 */
	private static Vector<Hole[]> mCourses = new Vector<Hole[]>();
	
	public static void loadHoles(Context c, int points_resource) throws IOException {
		InputStream is = c.getResources().openRawResource(points_resource);
		// Reads the resource in 4096-byte chunks into a growable buffer until read returns -1.
		ByteArrayBuffer bab = new ByteArrayBuffer(8096);
		byte[] data = new byte[4096];
		
		try {
			while (true) {
				int bytesRead = is.read(data, 0, data.length);

		        if (bytesRead != -1) {
		        	bab.append(data, 0, bytesRead);
		        } else {
		        	// EOF reached
		        	break;
		        }
			}
		} finally {
			is.close();
		}
		
		try {
			// The bytes are decoded with the platform default charset.
			JSONObject object = new JSONObject(new String(bab.toByteArray()));
			JSONArray array = object.getJSONArray("holes");
			Hole[] holes = new Hole[array.length()];
			
			for (int i = 0; i < array.length(); i++) {
				Hole h = new Hole(array.getJSONObject(i));
				// Each hole's "hole" number, not its array position, picks the slot. Numbers must
				// run from 1 to the array length, and a later entry with the same number replaces
				// an earlier one.
				holes[h.getHole()-1] = h;
			}
			
			mCourses.add(holes);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Log.d(TAG, "Have course: " + mCourses.size());
		
		// Set after any read that completes, whether or not the JSON parsed into a course.
		mLoaded = true;
	}

	/**
	 * Course is zero-based and i is one-based; for example, getHole(0, 1) is the first hole of the
	 * first loaded course.
	 */
	public static Hole getHole(int course, int i) throws Exception {
		if (mLoaded == false) {
			throw new Exception("The data was not loaded yet.");
		}
		
		return mCourses.get(course)[i-1];
	}
}
