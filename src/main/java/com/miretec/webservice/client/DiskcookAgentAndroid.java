package com.miretec.webservice.client;

import android.content.Context;
import android.content.SharedPreferences;

import com.miretec.webservice.server.HttpMethod;

import java.util.Map;

/**
 * Keeps the session and login tokens in private SharedPreferences of the held context, and builds
 * RequestAndroid requests.
 */
public abstract class DiskcookAgentAndroid extends DiskcookAgent {

    Context context;

    /**
     * Each agent type has its own preference file. The key names inside repeat across types, so
     * the file names must stay distinct.
     */
    protected static final String PREFERENCES_NAME = "preferences_diskcook_ws";
    private static final String SESSION_TOKEN = "preference_session_token";
    private static final String LOGIN_TOKEN = "preference_login_token";

    /**
     * Every token method reads SharedPreferences through this context, so it must stay set.
     */
    public DiskcookAgentAndroid(Context context) {
        this.context = context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return this.context;
    }

    @Override
    public Request getRequest(Agent wsAgent, HttpMethod httpMethod, String url, Map<String, Object> params) {
        // Every request from this agent, the login revalidation included, is a RequestAndroid.
        return new RequestAndroid(wsAgent, httpMethod, url, params);
    }

    /**
     * @param session_token The sessionToken
     */
    @Override
    public void saveSessionToken(String session_token) {
        // Retrieve the SharedPreferences.
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        // Instance the editor with it.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Set a String value to the editor.
        editor.putString(SESSION_TOKEN, session_token);
        // Commit that setting to the SharedPreferences.
        editor.commit();
    }

    /**
     * Recover sessionToken saved.
     *
     * @return String The sessionToken.
     */
    @Override
    public String getSessionToken() {
        // Retrieve the SharedPreferences.
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        // The token can be null in the first login.
        // Get the token.
        String session_token = sharedPreferences.getString(SESSION_TOKEN, null);
        // An empty string or the literal text "null" counts as no session token, so callers only
        // need a null check. The login token gets no such normalization.
        if (session_token != null && (session_token.equals("") || session_token.equals("null"))) {
            session_token = null;
        }
        // Return the token.
        return session_token;
    }

    /**
     * @param login_token The loginToken
     */
    @Override
    public void saveLoginToken(String login_token) {
        // Retrieve the SharedPreferences.
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        // Instance the editor with it.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Set a String value to the editor.
        editor.putString(LOGIN_TOKEN, login_token);
        // Commit that settings to the SharedPreferences.
        editor.commit();
    }

    /**
     * Recover LoginToken saved.
     *
     * @return String The LoginToken.
     */
    @Override
    public String getLoginToken() {
        // Retrieve the SharedPreferences.
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        // The token can be null in the first login.
        // Get the token.
        String loginToken = sharedPreferences.getString(LOGIN_TOKEN, null);
        // Return the token.
        return loginToken;
    }
}
