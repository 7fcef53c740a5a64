package br.com.solvovia.puxxa;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * PuxxaTask that also sends the device's last known location, when there is one.
 */
public class LocatedPuxxaTask extends PuxxaTask {

	public LocatedPuxxaTask(Context context, Service service) {
		super(context, service);

		Location location = getLastLocation();
		if (location != null) {
			addParameter("latitude", String.valueOf(location.getLatitude()));
			addParameter("longitude", String.valueOf(location.getLongitude()));
		}
	}

	/**
	 * The newest fix of the enabled providers; null without one or without the location permission.
	 */
	private Location getLastLocation() {
		Location result = null;
		try {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (result == null || result.getTime() < location.getTime()))
					result = location;
			}
		} catch (SecurityException e) {
			result = null;
		}
		return result;
	}
}
