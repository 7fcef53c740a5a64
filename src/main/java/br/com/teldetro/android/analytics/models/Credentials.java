package br.com.teldetro.android.analytics.models;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;

import br.com.teldetro.android.analytics.TrackerError;

public class Credentials {

    private final String api_key;
    private final String device_id;
    private final String device_id_type;

    /**
     * Fails fast with TrackerError when the app has no teldetro_api_key string resource. In that
     * case getIdentifier returns 0 and getString then throws NotFoundException.
     */
    public Credentials(Context context) {
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        try {
            int id = resources.getIdentifier("teldetro_api_key", "string", packageName);
            this.api_key = resources.getString(id);
        } catch (Resources.NotFoundException e) {
            throw new TrackerError("Value not found. Add teldetro_api_key to values/teldetro.xml", e);
        }

        this.device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Records which identifier device_id holds.
        this.device_id_type = "ANDROID_ID";
    }
}
