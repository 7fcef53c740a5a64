/*
 * Links the install to a Facebook identity and reports Facebook SDK details for the tracker.
 * trackIdentity asks the Facebook SDK asynchronously for the custom-audience third-party id. Its
 * callback queues an identify event through Tracker and then saves the id in private shared
 * preferences, and once an id is saved later calls skip the request. getStatus gathers SDK
 * presence, version and application id into a map, and each lookup falls back to false or null
 * when the SDK fails. The preferences calls and the SDK request read Tracker's application
 * context, so Tracker.init must have set it first.
 */
package br.com.teldetro.android.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.internal.Utility;
import com.facebook.model.GraphObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Facebook SDK helper methods.
 */
public class FacebookWrapper {
    /**
     * The preferences file and key that hold the saved id; the key's presence alone decides
     * whether trackIdentity asks Facebook again.
     */
    public static final String SHARED_PREFERENCES_FILE = "br.com.teldetro.preferences";
    public static final String USER_ID_PREFERENCES_KEY = "facebookAppUserId";
    /**
     * Identity type sent along with the id in the _identify event.
     */
    public static final String IDENTITY_TYPE = "FACEBOOK_APP_USER_ID";

    private FacebookWrapper() {}

    /**
     * True once any id has been saved, whatever its value; a missing file or key reads as null and
     * so gives false.
     */
    private static boolean isAppUserIdOk() {
        Context context = Tracker.getInstance().getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);
        String oldAppUserId = sharedPreferences.getString(USER_ID_PREFERENCES_KEY, null);
        return oldAppUserId != null;
    }

    public static void storeAppUserId(final String appUserId) {
        // A null id is ignored, so a failed lookup leaves the key absent and the next
        // trackIdentity asks again.
        if (appUserId != null) {
            Context context = Tracker.getInstance().getApplicationContext();
            SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(USER_ID_PREFERENCES_KEY, appUserId);
            // commit writes synchronously before returning.
            editor.commit();
        }
    }

    public static void sendAppUserId(final String appUserId) {
        // A null id produces no _identify event.
        if (appUserId != null) {
            Tracker.getInstance().identify(IDENTITY_TYPE, appUserId);
        }
    }

    public static void trackIdentity() {
        if (!isAppUserIdOk()) {
            try {
                // The request runs asynchronously, so trackIdentity returns before the id is
                // known; the callback does the sending and saving.
                Request request = Request.newCustomAudienceThirdPartyIdRequest(null, Tracker.getInstance().getApplicationContext(), new Request.Callback() {
                    @Override
                    public void onCompleted(Response response) {
                        try {
                            GraphObject graphObject = response.getGraphObject();

                            if (graphObject != null) {
                                // The cast throws if the property is not a String, which the catch
                                // below logs. A missing property gives null, so both calls below
                                // do nothing and the next init retries.
                                String appUserId = (String) graphObject.getProperty("custom_audience_third_party_id");
                                // The identify event is queued first, then the id is saved so
                                // later inits skip the request.
                                sendAppUserId(appUserId);
                                storeAppUserId(appUserId);
                            }
                        } catch (Throwable e) {
                            Log.e(Tracker.class.getSimpleName(), "Facebook Wrapper Error", e);
                        }
                    }
                });
                request.executeAsync();
            } catch (Throwable e) {
                Log.e(Tracker.class.getSimpleName(), "Facebook Wrapper Error", e);
            }
        }
    }

    /**
     * Tracker sends this map under the key "facebook_sdk". Version and application id are null
     * when their lookups fail.
     */
    public static Map<String, Object> getStatus() {
        Map<String, Object> status = new HashMap<String, Object>();
        status.put("sdk_installed", isSdkInstalled());
        status.put("sdk_version", getSdkVersion());
        status.put("application_id", getApplicationId());
        return status;
    }

    private static boolean isSdkInstalled() {
        boolean sdkInstalled;

        try {
            // Only a missing class counts as not installed; any other error propagates to the
            // caller.
            Class.forName("com.facebook.Settings");
            sdkInstalled = true;
        }
        catch (java.lang.ClassNotFoundException ignored) {
            sdkInstalled = false;
        }

        return sdkInstalled;
    }

    private static String getSdkVersion() {
        String sdkVersion;

        try {
            // If the SDK classes are absent this throws NoClassDefFoundError, which the catch
            // turns into null.
            sdkVersion = com.facebook.Settings.getSdkVersion();
        } catch (Throwable e) {
            Log.e(Tracker.class.getSimpleName(), "Facebook Wrapper Error", e);
            sdkVersion = null;
        }

        return sdkVersion;
    }

    private static String getApplicationId() {
        String applicationId;

        try {
            Session session = Session.getActiveSession();
            // Prefers the application id of an open active session, otherwise reads it from the
            // app's metadata through the SDK utility.
            if (session != null && session.isOpened()) {
                applicationId = session.getApplicationId();
            } else {
                applicationId = Utility.getMetadataApplicationId(Tracker.getInstance().getApplicationContext());
            }
        } catch (Throwable e) {
            Log.e(Tracker.class.getSimpleName(), "Facebook Wrapper Error", e);
            applicationId = null;
        }

        return applicationId;
    }
}
