/*
 * A one-shot started service that reads the network provider's last known location,
 * reverse-geocodes it to one address and, if that address has a locality, starts a PM25AsyncTask
 * for that city. It stops itself after every start, whether or not a city was found, and
 * START_NOT_STICKY keeps the system from restarting it.
 */
package com.syvovio.browserwidget.pm25;

import android.app.Service;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

/**
 * Finds the city from the last known location and asks PM25AsyncTask for its air quality.
 */
public class LocationService extends Service {

	private static final String TAG = "LocationService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Null when no fix is cached; nothing is requested then.
		Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location != null) {
			try {
				List<Address> addresses = new Geocoder(this).getFromLocation(location.getLatitude(),
						location.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
					new PM25AsyncTask(getApplicationContext(), addresses.get(0).getLocality()).execute();
				}
			} catch (Exception e) {
				// Geocoder failures are only logged, so the air-quality line is simply not
				// refreshed.
				Log.d(TAG, "geocoder: " + e);
			}
		}
		stopSelf();
		return START_NOT_STICKY;
	}
}
