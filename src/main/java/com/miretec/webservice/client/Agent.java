package com.miretec.webservice.client;

import com.miretec.webservice.model.JSONResponse;
import com.miretec.webservice.model.account.Account;
import com.miretec.webservice.server.HttpMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * Base client holding the account and the retry budget for logging in again after an
 * unauthenticated request. Subclasses supply the URL, the keys and the token storage.
 */
public abstract class Agent {

    /**
     * The Account (String email & String password) associated with this Agent. See the Account class for more details.
     */
    Account account;

    /**
     * The number of retrys to do in case of failure.
     */
    private static int DEFAULT_RETRYS = 3;

    /**
     * Decremented on each revalidation. It goes back to DEFAULT_RETRYS once a retry is sent or the
     * budget runs out.
     */
    private int retrys = DEFAULT_RETRYS;

    public void setAccount(Account account) {
        this.account = account;
    }

    /**
     * Defines the number of retrys to do in case of failure.
     * @param retrys qtd number of retrys, default is 3
     */
    public void setRetrys(int retrys) {
        this.retrys = retrys;
        // This also changes the static default, so every Agent resets its counter to this value
        // from now on.
        Agent.DEFAULT_RETRYS = retrys;
    }

    protected Boolean autoExecute = false;

    public void setAutoExecute(Boolean autoExecute) {
        this.autoExecute = autoExecute;
    }

    /**
     * Retrieves the secret key of this Agent.
     * @return the String secret key
     */
    public abstract String getSecretKey();

    /**
     * Retrieves the access key of this Agent.
     * This method simple requires that subcalss return either the String access key or null.
     * @return the String access key
     */
    public abstract String getAccessKey();

    public abstract String getUrl();

    /**
     * Retrieves the session token of this Agent.
     * The session token is a token that's saved after user login into an user account at any storage engine.
     * This method simple requires that subcalss return either the String session token or null.
     * @return the String session token
     */
    public abstract String getSessionToken();

    /**
     * Saves the session token on an storage engine.
     * This method simple requires that subcalss retrieve the String session token that already came as parameter.
     * @param session_token the session token to be saved
     */
    public abstract void saveSessionToken(String session_token);

    /**
     * Retrieves the login token of this Agent.
     * The login token is a token that's saved after user login into an user account at any storage engine.
     * This method simple requires that subcalss return either the String login token or null.
     * @return the String login token
     */
    public abstract String getLoginToken();

    /**
     * Saves the login token on an storage engine.
     * This method simple requires that subcalss retrieve the String login token that already came as parameter.
     * @param login_token the login token to be saved
     */
    public abstract void saveLoginToken(String login_token);

    /**
     * Builds the user login URL.
     * @return the String login URL
     */
    String getLoginURL() {
        // The login endpoint is resolved against the subclass URL each time it is called.
        return this.getUrl() + "/customer/login";
    }

    /**
     * Validates the user - Revalidate the user information to perform any request again.
     * If the response code is not valid (different of "00") an alert will be thrown and the user will be communicated to realize the login again.
     * In the other way the action desired will be runned again, see originalRequest.
     * @param url original url requested in the first unauthenticated request
     * @param requestType original type of request
     * @param params original url parameters
     * @param originalRequestListener original request listener interface
     * @param originalResponseListener original response listener interface
     * @param sync true if request should be performed synchronously and false asynchronously.
     */
    JSONResponse validateUser(final String url, final HttpMethod requestType, final Map<String, Object> params, final RequestListener originalRequestListener, final ResponseListener originalResponseListener, final boolean sync) {

        // The login url.
        String urlRequest = getLoginURL();

        // The map of parameters.
        HashMap<String, Object> map = new HashMap<>();
        // An account must be set before this runs. The login is repeated with its stored email and
        // password.
        map.put("email", this.account.getEmail());
        map.put("password", this.account.getPassword());

        // Instance the request.
        Request request = getRequest(this, HttpMethod.POST, urlRequest, map);

        JSONResponse response = null;

        // Async mode handles the login result in the callback and returns null here. Sync mode
        // blocks and returns the result of the retried request.
        if (!sync) {

            request.setOnResponseListener(new ResponseListener() {
                @Override
                public void onResponse(JSONResponse validationResponse) {
                    // Runs on login completion and carries the original request details through
                    // the closure.
                    originalRequest(validationResponse, url, requestType, params, originalRequestListener, originalResponseListener, sync);
                }
            });

            // Execute the request
            request.execute();

        } else {

            // Execute the request
            JSONResponse validationResponse = request.executeSync();

            response = originalRequest(validationResponse, url, requestType, params, originalRequestListener, originalResponseListener, sync);

        }

        return response;
    }

    /**
     * Makes the original request again - requests the originally desired action and process.
     * keeping the same url parameters typed in the first moment as the user requested it.
     * @param validationResponse response from user validation request.
     * @param url original url requested in the first unauthenticated request
     * @param requestType original type of request
     * @param params original url parameters
     * @param originalRequestListener original request listener interface
     * @param originalResponseListener original response listener interface
     * @param sync true if request should be performed synchronously and false asynchronously.
     */
    JSONResponse originalRequest(JSONResponse validationResponse, String url, final HttpMethod requestType, final Map<String, Object> params, final RequestListener originalRequestListener, final ResponseListener originalResponseListener, final boolean sync) {

        // Keep the original url and parameters
        Map<String, Object> extras = new HashMap<>();
        extras.put("url", url);
        extras.put("params", params);

        // Only code "00" counts as success. The new token is saved and also put into the caller's
        // params map, which is changed in place.
        if (validationResponse != null && validationResponse.getCode().equals("00")) {
            // If the user was successfully authenticated, set and save the new login_token
            String loginToken = (String) validationResponse.getData().get("loginToken");
            this.saveLoginToken(loginToken);
            // todo: qual request deve ter seu parâmetro alterado?
            params.put("loginToken", loginToken);
            extras.put("params", params);
        }

        // url and params travel in extras under these exact keys, and userRevalidated reads them
        // back.
        return userRevalidated(validationResponse, requestType, extras, originalRequestListener, originalResponseListener, sync);
    }

    /**
     * Revalidate request after login request.
     * In case of a successful response the blocked request is retried with the new login token, In case of an invalid response (code other than "00") the alert for an error message is shown.
     *
     * @param jsResponse form login response (user validation).
     * @param requestType original type of request
     * @param extras extras in this case a blocked url.
     * @param originalResquestListener original request listener interface
     * @param originalResponseListener original response listener interface
     * @param sync true if request should be performed synchronously and false asynchronously.
     */
    JSONResponse userRevalidated(final JSONResponse jsResponse, final HttpMethod requestType, final Object extras, final RequestListener originalResquestListener, final ResponseListener originalResponseListener, final boolean sync) {

        JSONResponse originalResp = null;

        // Post-decrement means that, starting from 3, calls that see 3, 2 and 1 go ahead. A fourth
        // call with no reset in between sees 0 and takes the else branch.
        if (retrys-- > 0) {
            if (jsResponse != null && jsResponse.getCode().equals("00")) {
                // extras must be the HashMap built by originalRequest, or these casts throw.
                Map<String, Object> extra = (HashMap<String, Object>) extras;
                String url = (String) extra.get("url");
                Map<String, Object> params = (HashMap<String, Object>) extra.get("params");
                // The token is sent as login_token, next to the loginToken key set in
                // originalRequest. getLoginToken returns the value saved just before.
                params.put("login_token", this.getLoginToken());
                //retry blocked url with new login token
                Request request = getRequest(Agent.this, requestType, url, params);
                request.setOnRequestListener(originalResquestListener);
                request.setOnResponseListener(originalResponseListener);
                // The budget is restored as soon as a retry is sent, before its outcome is known.
                retrys = DEFAULT_RETRYS;
                if (!sync) {
                    request.execute();
                } else {
                    originalResp = request.executeSync();
                }
            } else if (originalResquestListener != null) {
                originalResquestListener.onAlert("Usuário Inválido", "Por favor, tente refazer o login.");
            } else if (sync) {
                originalResp = jsResponse;
            }
        } else {
            retrys = DEFAULT_RETRYS;
            if (originalResquestListener != null) {
                originalResquestListener.onAlert("Usuário Inválido", "Por favor, tente refazer o login.");
            } else if (sync) {
                originalResp = jsResponse;
            }
        }

        // Null in async mode and whenever an alert was shown.
        return originalResp;
    }

    /**
     * Factory hook that every endpoint and the revalidation use, so subclasses can change the
     * Request type.
     */
    public Request getRequest(Agent wsAgent, HttpMethod httpMethod, String url, Map<String, Object> params) {
        return new Request(wsAgent, httpMethod, url, params);
    }

}
