/*
 * Sends single encoded events to the collector over HTTPS and reports connectivity. init must run
 * first: it reads the collector name from the string resource teldetro_collector and gets the
 * connectivity service. Flusher then calls isReady, send for each item, and close. The singleton
 * holds one connection at a time, which each send replaces.
 */
package br.com.teldetro.android.analytics;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import br.com.teldetro.android.analytics.utils.Serializer;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Singleton class to perform network-related operations.
 */
public class Net {
    /**
     * Eager singleton; collector stays null until init() runs, so send() only works after
     * Tracker.init.
     */
    private static Net ourInstance = new Net();

    private ConnectivityManager connectivityManager;
    private String collector;
    private HttpsURLConnection connection;

    public static Net getInstance() {
        return ourInstance;
    }

    private Net() {
    }

    /**
     * getIdentifier yields 0 for a missing name, and getString(0) then throws NotFoundException,
     * which is rethrown as TrackerError. Tracker.init catches it and the tracker stays
     * uninitialized.
     */
    public void init(Context context) {
        Resources resources = context.getResources();

        try {
            collector = resources.getString(resources.getIdentifier("teldetro_collector", "string", context.getPackageName()));
        } catch (Resources.NotFoundException e) {
            throw new TrackerError("Value not found. Add teldetro_collector to values/teldetro.xml", e);
        }

        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Answers true before init (connectivityManager null) or when the permission is missing. It
     * gives false only when the active network is absent, unavailable or not connected.
     */
    public boolean isReady() {
        boolean status = true;

        try {
            if (connectivityManager != null) {
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                status = activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected();
            }
        } catch (SecurityException e) {
            Log.w(Tracker.class.getSimpleName(), "Unable to access network state. Add ACCESS_NETWORK_STATE permission to AndroidManifest.xml", e);
        }

        return status;
    }

    public boolean send(String data) {
        boolean status = false;

        try {
            String msg = Serializer.base64url(data);
            // The "analytics.url" setting (a template like NET_URL_TEMPLATE) is read on every send.
            URL endpoint = new URL(String.format(System.getProperty("analytics.url", Settings.NET_URL_TEMPLATE), collector) + msg);
            // The previous connection is disconnected before the next one opens, so only one is
            // held at a time.
            close();
            connection = (HttpsURLConnection) endpoint.openConnection();

            connection.setConnectTimeout(Settings.NET_CONN_TIMEOUT);
            connection.setReadTimeout(Settings.NET_READ_TIMEOUT);
            // A HEAD request carries the payload in the URL, and only the status code is read.
            connection.setRequestMethod(Settings.NET_METHOD);

            connection.connect();
            status = connection.getResponseCode() == HttpsURLConnection.HTTP_OK;
        } catch (SecurityException e) {
            Log.e(Tracker.class.getSimpleName(), "Unable to send data. Add INTERNET permission to AndroidManifest.xml", e);
        } catch (Throwable e) {
            Log.e(Tracker.class.getSimpleName(), "Failed to send data.", e);
        }

        return status;
    }

    /**
     * Does nothing before the first send; the field still refers to the old connection after
     * disconnecting.
     */
    public void close() {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
