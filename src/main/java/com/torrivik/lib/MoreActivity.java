/*
 * Shows a list screen whose rows each carry an id, an icon and a text. A tapped row is routed to
 * maps, the contact, gallery or weather screens, the Facebook page, or an extra link. Rows are
 * MatrixCursor rows built in columnNames order, and onItemClick dispatches on the row id rather
 * than the list position.
 */
package com.torrivik.lib;

import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

public class MoreActivity extends ListActivity implements AdapterView.OnItemClickListener {
	@SuppressWarnings("unused")
	private static final String TAG = "MoreActivity";
    
	// IDs of the rows we will use in the list     
	private static final int MORE_LOCATION = 1;
	/**
	 * Each value travels in the _ID column and returns as onItemClick's id argument, so every
	 * value must stay unique.
	 */
	private static final int MORE_PHOTOS = 2;
	private static final int MORE_TWITTER = 3;
	private static final int MORE_FACEBOOK = 4;
	private static final int MORE_WEATHER = 5;
	private static final int MORE_EXTRA1 = 6;
	private static final int MORE_OVERVIEW = 7;
	private static final int MORE_CONTACT = 8;
	private static final String OVERVIEW_FILENAME = "overview.jpg";
	public static final String EXTRA_SHOW_CONTACT = "com.torrivik.lib.MoreActivity.SHOW_CONTACT"; 


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);        

        MatrixCursor mc = new MatrixCursor(columnNames);
        addRow(mc, MORE_LOCATION, R.drawable.location, R.string.location);
        addRow(mc, MORE_PHOTOS, R.drawable.gallery, R.string.photos);
        addRow(mc, MORE_FACEBOOK, R.drawable.facebook, R.string.facebook);
        addRow(mc, MORE_WEATHER, R.drawable.weather, R.string.weather);
        if (getString(R.string.extra1_title).length() > 0)
        {
        	addRow(mc, MORE_EXTRA1, R.drawable.web, R.string.extra1_title);
        }
        if (getIntent().getBooleanExtra(EXTRA_SHOW_CONTACT, false))
        {
        	addRow(mc, MORE_CONTACT, R.drawable.contact, R.string.contact);
        }
        
        // The text column holds a string resource id, so the row shows that string
        setListAdapter(new SimpleCursorAdapter(this, R.layout.listitem_more, mc,
        		new String[] { "iconId", "text" }, new int[] { R.id.icon, R.id.text }, 0) {
        	@Override
        	public void setViewText(TextView v, String text) {
        		v.setText(Integer.parseInt(text));
        	}
        });
        getListView().setOnItemClickListener(this);
    }
    
    /**
     * The order of these columns fixes the order in which addRow must add its values.
     */
    private String[] columnNames = {
    		BaseColumns._ID,
    		"iconId",
            "text"
        };
    
    /**
     * Values are appended by position, so id, icon, text must match columnNames or the columns
     * would be swapped.
     */
    private void addRow(MatrixCursor mc, int id, int iconid, int textid)
    {
    	MatrixCursor.RowBuilder builder = mc.newRow();
    	builder.add(id);
    	builder.add(iconid);
    	builder.add(textid);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);
    }
    
    
    /**
     * Testing id rather than position lets rows be reordered without changing what each row does.
     */
    @Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
    	
    	if (id == MORE_LOCATION)
    	{
    		Log.d(TAG, "Location");
    		// A device with no app for the maps query would otherwise crash on this tap.
    		try {
		        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.google_maps_locate_query)));
		        startActivity(i);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "Sorry no mapping application found.", Toast.LENGTH_SHORT).show();
			}    		
    	}    	
    	else if (id == MORE_CONTACT)
    	{
    		Log.d(TAG, "Contact");
    		Intent i = new Intent(this, ContactActivity.class);
    		startActivity(i);
    	}
    	else if (id == MORE_PHOTOS)
    	{
    		Log.d(TAG, "Photos");
    		Intent i = new Intent(this, GalleryActivity.class);
    		startActivity(i);    		
    	}
    	else if (id == MORE_FACEBOOK)
    	{
    		Log.d(TAG, "Facebook");
    		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.facebook_url)));
    		startActivity(i);
    	}
    	else if (id == MORE_WEATHER)
    	{
    		Log.d(TAG, "Weather");
    		Intent i = new Intent(this, WeatherActivity.class);
    		startActivity(i);    		
    	}
    	else if (id == MORE_EXTRA1)
    	{
    		Log.d(TAG, "Extra 1");

    		// An empty extra1_link resource makes this row do nothing when tapped.
    		if (getString(R.string.extra1_link).length() > 0)
    		{
    			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.extra1_link)));
    			startActivity(i);
    		}
    	}
	}
}
