/*
 * Captures the network carrier name, network country code, configured locale and the newest
 * last-known position across enabled providers, all read in the constructor through the
 * application context held by the Tracker singleton. The position comes from getLocation, and
 * latitude and longitude are null when no provider has a fix or the lookup threw.
 */
package br.com.teldetro.android.analytics.models;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import br.com.teldetro.android.analytics.Tracker;

import java.util.List;
import java.util.Locale;

public class LocationInfo {

    private final String carrier;
    private final String country;
    private final String locale;

    private final Double latitude;
    private final Double longitude;

    public LocationInfo() {
        Context context = Tracker.getInstance().getApplicationContext();

        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.carrier = manager.getNetworkOperatorName();
        this.country = manager.getNetworkCountryIso();

        Locale configLocale = context.getResources().getConfiguration().locale;
        this.locale = configLocale.toString();

        Location lastLocation = getLocation();
        this.latitude = (lastLocation == null) ? null : lastLocation.getLatitude();
        this.longitude = (lastLocation == null) ? null : lastLocation.getLongitude();
    }

    private Location getLocation() {
        Location result = null;

        LocationManager manager;
        try {
            Context context = Tracker.getInstance().getApplicationContext();
            manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = manager.getProviders(true);
            for (String provider : providers) {
                Location location = manager.getLastKnownLocation(provider);
                // Keeps the fix with the largest getTime among non-null results: a null result is
                // simply overwritten by the next provider's value, so fixes at times 100 and 250
                // end with the 250 one.
                if (result == null) {
                    result = location;
                } else if (location != null && (result.getTime() < location.getTime())) {
                    result = location;
                }
            }
        } catch (Throwable e) {
            result = null;
        }

        return result;
    }
}
