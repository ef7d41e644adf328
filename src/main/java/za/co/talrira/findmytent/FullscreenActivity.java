package za.co.talrira.findmytent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

import za.co.talrira.findmytent.util.SystemUiHider;

/**
 * Full-screen activity that saves the current GPS position and later
 * navigates back to it on foot with Google Maps.
 */
public class FullscreenActivity extends Activity {
	private static final boolean AUTO_HIDE = true;

	private static final int AUTO_HIDE_DELAY_MILLIS = 3000;

	private static final int HIDER_FLAGS = 6;

	private SystemUiHider mSystemUiHider;
	boolean enabled = false;
	Boolean triedOnce = false;
	TextView txt;
	Location glocation;
	LocationListener locationListener;
	DecimalFormat df = new DecimalFormat("#");

	
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen);
		txt = (TextView) findViewById(R.id.textView);
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                // Called when a new location is found by the GPS provider.
            	glocation = location;
            	updateAccuracy();
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {}

            public void onProviderEnabled(String provider) { 
            	enabled = true;
            }

            public void onProviderDisabled(String provider) {
            	enabled = false;
            }
          };

        // Register the listener with the Location Manager to receive location updates
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        // The dialog only informs the user. enabled stays false until onProviderEnabled fires.
        if (( !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))) {
        	// show alert dialog to notify user GPS is not enabled
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FullscreenActivity.this);
            alertDialogBuilder.setTitle("Location Settings");
            alertDialogBuilder.setMessage("It appears your GPS is not enabled. Please enable it.");
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
        	enabled = true;
        }
	}

	@Override
	protected void onDestroy() {
		// Stop the GPS updates requested in onCreate, so the closed screen is not kept alive.
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
		super.onDestroy();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}
	
	public void updateAccuracy() {
		try {
			// Accuracy is shown only after a rejected save while GPS is on. The catch covers a
			// null glocation. "#" rounds to whole metres, so 4.6 shows as "5".
			if (triedOnce &  enabled ) txt.setText("Accuracy: " + df.format(glocation.getAccuracy()) + "m");
			else txt.setText("");
		} catch (Exception ex) {
			// Do nothing
		}
	}
	
	public void save(View v) {
		// A null glocation before the first fix throws on getAccuracy and lands in the catch,
		// which asks the user to wait for a lock.
		try {
			// Check if GPS is enabled first
			if (enabled) {
				// Only save when the fix is accurate to 10m or better
				if (((glocation.getAccuracy() > 10) | (glocation.getAccuracy() < 0 ))){
					// Marks a rejected attempt so the next fix makes updateAccuracy show the live
					// accuracy.
					triedOnce = true;
					// Show Failed DIalog and notify user
            		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FullscreenActivity.this);
            		alertDialogBuilder.setTitle("GPS Low Accuracy");
            		alertDialogBuilder.setMessage("Your GPS has not acquired an accurate lock on your position yet. Please wait until the accuracy is 10m or below and retry.");
            		AlertDialog alertDialog = alertDialogBuilder.create();
            		alertDialog.show();	
				}
				else {
					// A successful save clears the flag, so the next fix blanks the accuracy text.
					triedOnce = false;
					// Save Location Coordinates
					FileOutputStream fOut = openFileOutput("FINDMYTENT", Context.MODE_PRIVATE);
					// Stored as latitude, "x", longitude, e.g. "-33.9x18.4". load splits on "x",
					// which never appears in a double's string form.
					String str = glocation.getLatitude()+"x"+glocation.getLongitude();
					// MODE_PRIVATE replaces the file, so only the latest saved location is kept.
					try {
						fOut.write(str.getBytes());
					} finally {
						fOut.close();
					}
		            // Show Alert Dialog and notify user
		            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FullscreenActivity.this);
		            alertDialogBuilder.setTitle("Location Saved");
		            alertDialogBuilder.setMessage("Go have fun. We know how to get you back!");
		            AlertDialog alertDialog = alertDialogBuilder.create();
		            alertDialog.show();					
				}
			}
			else {
				// Show Failed DIalog and notify user
        		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FullscreenActivity.this);
        		alertDialogBuilder.setTitle("Location Settings");
        		alertDialogBuilder.setMessage("It appears your GPS is not enabled. Please enable it.");
        		AlertDialog alertDialog = alertDialogBuilder.create();
        		alertDialog.show();
			}
		}
		catch(IOException ex) {
			// Writing the file failed, e.g. storage is full
    		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FullscreenActivity.this);
    		alertDialogBuilder.setTitle("Location Not Saved");
    		alertDialogBuilder.setMessage("Your location could not be written to storage.");
    		AlertDialog alertDialog = alertDialogBuilder.create();
    		alertDialog.show();
		}
		catch(Exception ex) {
			// Show Failed DIalog and notify user
    		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FullscreenActivity.this);
    		alertDialogBuilder.setTitle("Location Settings");
    		alertDialogBuilder.setMessage("Please give your GPS a few seconds to get a lock on your position.");
    		AlertDialog alertDialog = alertDialogBuilder.create();
    		alertDialog.show();
		}
	}
	
	public void load(View v){
		try {
			FileInputStream fin = openFileInput("FINDMYTENT");
			int c;
			String temp="";
			// Each byte becomes one char, which holds for the ASCII digits, signs, dots and "x"
			// that save writes.
			while( (c = fin.read()) != -1){
				temp = temp + Character.toString((char)c);
			}
			fin.close();
			// str[0] is latitude and str[1] longitude. Missing or malformed content ends in the
			// catch below.
			String[] str = temp.split("x");
			
			// Create a Uri from an intent string. Use the result to create an Intent.
			Uri gmmIntentUri = Uri.parse("google.navigation:q="+str[0]+","+str[1]+"&mode=w");
			
			// Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
			Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
			
			// Make the Intent explicit by setting the Google Maps package
			mapIntent.setPackage("com.google.android.apps.maps");
			
			// Attempt to start an activity that can handle the Intent
			startActivity(mapIntent);
		}
		catch (ActivityNotFoundException ex){
			// The location is saved, but no app can handle the navigation intent
    		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FullscreenActivity.this);
    		alertDialogBuilder.setTitle("Navigation Not Available");
    		alertDialogBuilder.setMessage("Your location is saved, but Google Maps is needed to take you back.");
    		AlertDialog alertDialog = alertDialogBuilder.create();
    		alertDialog.show();
		}
		catch (Exception ex){
        	// Show Failed DIalog and notify user
    		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FullscreenActivity.this);
    		// Any other failure, such as a missing or malformed file, shows this same message.
    		alertDialogBuilder.setTitle("Location Not Saved");
    		alertDialogBuilder.setMessage("You have not saved your location yet.");
    		AlertDialog alertDialog = alertDialogBuilder.create();
    		alertDialog.show();
		}
	}

	private static final boolean TOGGLE_ON_CLICK = true;

}
