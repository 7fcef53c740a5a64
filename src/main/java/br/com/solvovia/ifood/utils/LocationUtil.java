package br.com.solvovia.ifood.utils;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

public class LocationUtil {

	/**
	 * Two minutes in milliseconds: 1000 * 60 * 2 = 120000. It is compared against the difference
	 * of Location.getTime() values.
	 */
	private static final int TWO_MINUTES = 1000 * 60 * 2;

	public static void enableLocationSettings(Context context) {
		Intent settingsIntent = new Intent(
				android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		context.startActivity(settingsIntent);
	}

	/**
	 * Picks which fix to keep. location must not be null. When currentBestLocation is null, the
	 * new fix always wins. Otherwise a fix more than two minutes newer or older decides on time
	 * alone.
	 */
	public static Location getBetterLocation(Location location,
			Location currentBestLocation) {

		if (currentBestLocation != null) {
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
			boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
			boolean isNewer = timeDelta > 0;
			// Checa se o fix é significativamente mais novo
			if (isSignificantlyNewer) {
				return location;

				// Caso a atualização seja significativamente mais velha, volta
				// a ultizar a melhor localização.
			} else if (isSignificantlyOlder) {
				return currentBestLocation;
			}
			// Checa a precisão do calculo da localização.
			int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
					.getAccuracy());
			boolean isLessAccurate = accuracyDelta > 0;
			boolean isMoreAccurate = accuracyDelta < 0;
			boolean isSignificantlyLessAccurate = accuracyDelta > 200;

			// Checa se as duas mediçoes vieram do mesmo provedor.
			boolean isFromSameProvider = isSameProvider(location.getProvider(),
					currentBestLocation.getProvider());

			// Determina qual localização deve ser utilizada com base nos dados
			// acima.
			if (isMoreAccurate) {
				return location;
			} else if (isNewer && !isLessAccurate) {
				return location;
			} else if (isNewer && !isSignificantlyLessAccurate
					&& isFromSameProvider) {
				return location;
			}
			return currentBestLocation;
		}
		return location;
	}

	/**
	 * Checa o provedor
	 * 
	 * @param provider1
	 *            da primeira localização
	 * @param provider2
	 *            da segunda localização
	 */
	private static boolean isSameProvider(String provider1, String provider2) {
		// Two null providers count as the same provider.
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}
}
