/*
 * Wraps one HTTP call to the web service and carries it from a parameter map to a parsed
 * JSONResponse. execute, executeSync and executeAsync run the same sequence. First, preExecute
 * notifies the request listener. Then executeRequest builds the query, and doRequest opens the
 * connection, sends credentials and body, and maps the status or any exception to a JSONResponse.
 * Finally, postExecute raises alerts, notifies listeners, and hands code 202 back to the agent to
 * revalidate the user. The agent is shared state: it supplies the session token and keys, and it
 * receives any new session_token cookie. A 102 answer makes the call run once more using the
 * access and secret keys.
 */
package com.miretec.webservice.client;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.miretec.webservice.model.JSONResponse;
import com.miretec.webservice.server.HttpMethod;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class Request {

    protected Agent wsAgent;

    protected ResponseListener responseListener;

    protected RequestListener requestListener;

    /**
     * prepareConnection multiplies this by 1000, so the default 15 becomes 15000 ms. A null set
     * through the setter fails on unboxing there, and doRequest reports that failure as code 999.
     */
    private Integer connectionTimeout = 15; //Em segundos

    /**
     * Converted the same way, so 60 becomes 60000 ms of waiting for data after connecting.
     */
    private Integer readTimeout = 60; //Em segundos

    private String url;

    private HttpMethod method;

    /**
     * The reference is stored as given. It is used to build the query and is passed unchanged to
     * validateUser when the server answers 202.
     */
    private Map<String, Object> params;

    public Request(Agent wsAgent, HttpMethod method, String url, Map<String, Object> params) {

        initialize(wsAgent, method, url, params);
    }

    private void initialize(Agent wsAgent, HttpMethod method, String url, Map<String, Object> params) {

        this.wsAgent = wsAgent;
        this.method = method;
        this.url = url;
        this.params = params;
    }

    public void setOnResponseListener(ResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    public void setOnRequestListener(RequestListener requestListener) {
        this.requestListener = requestListener;
    }

    public void setConnectionTimeout(Integer timeInSeconds) {
        this.connectionTimeout = timeInSeconds;
    }

    public void setReadTimeout(Integer timeInSeconds) {
        this.readTimeout = timeInSeconds;
    }

    public String getUrl() {
        return url;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    /**
     * Every branch and catch builds a JSONResponse. The only exception is a 200 whose body fails
     * to read or parse, which leaves the null returned by getJSONResponse.
     */
    public JSONResponse doRequest(HttpMethod method, String url, String query, Boolean newSession) {
        HttpURLConnection urlConnection = null;
        JSONResponse jsonResponse = null;
        InputStream in = null;

        try {
            //Faz a conexão.
            urlConnection = prepareConnection(url, query, newSession);

            // Only 200 counts as success. For example, 201 or 204 fall to the last branch and get
            // the generic message.
            int code = urlConnection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                in = new BufferedInputStream(urlConnection.getInputStream());
                jsonResponse = getJSONResponse(in);
                // Runs only after a successful read, so a session_token cookie from the Set-Cookie
                // header can replace the agent's token for later calls.
                saveNewSessionToken(urlConnection);
            } else if (code >= 400 && code < 500) {
                jsonResponse = new JSONResponse();
                jsonResponse.setCode(String.valueOf(code));
                // HttpURLConnection returns the status line as header field 0, for example
                // HTTP/1.1 404 Not Found, and that line becomes the message.
                jsonResponse.setMessage(urlConnection.getHeaderField(0));
            } else {
                jsonResponse = new JSONResponse();
                jsonResponse.setCode(String.valueOf(code));
                jsonResponse.setMessage("Não foi possível identificar a requisição.");
            }

        } catch (SocketTimeoutException ste) {
            ste.printStackTrace();
            jsonResponse = new JSONResponse();
            // Both connect and read timeouts, limited by the two timeout fields, are reported as
            // code 408.
            jsonResponse.setCode("408");
            jsonResponse.setMessage("Por favor, verifique sua conexão ou tente novamente em alguns minutos.");

        } catch (Exception e) {
            e.printStackTrace();
            jsonResponse = new JSONResponse();
            // Any other failure becomes code 999. This includes the case where prepareConnection
            // caught an IOException and returned a null connection, so getResponseCode throws.
            jsonResponse.setCode("999");
            jsonResponse.setMessage("Não foi possível se conectar ao servidor. Por favor, verifique sua conexão ou tente novamente em alguns minutos.");
        } finally {
            // Closing happens in finally so that the stream and connection are released on
            // success, on error status and on exceptions alike.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // disconnect
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return jsonResponse;
    }

    protected void preExecute() {
        if (requestListener != null) {
            requestListener.onPreExecute();
        }
    }

    protected void progressUpdate(String... message) {
        if (requestListener != null) {
            requestListener.onProgressUpdate(message);
        }
    }

    protected void cancelled() {
        if (responseListener != null) {
            responseListener.onCancel();
        }
    }

    protected JSONResponse postExecute(JSONResponse jsonResponse) {
        return postExecute(jsonResponse, false);
    }

    /**
     * sync matters only on the 202 path, where it is passed to validateUser. In that case the
     * value returned here is validateUser's result instead of the 202 response.
     */
    protected JSONResponse postExecute(JSONResponse jsonResponse, boolean sync) {

        //Verifica se houve alguma falha na conexão com a Web Service.
        if (jsonResponse == null || (jsonResponse != null && !jsonResponse.getCode().equals("00") && !jsonResponse.getCode().equals("202"))) {

            // A missing response, or any code other than 00 and 202, counts as a failure. For
            // example, 999 from a lost connection raises an alert with the default title Falha
            // unless the message supplies one.
            String titulo = "Falha";
            String mensagem = "Ocorreu um problema na conexão com o servidor.";

            //Se tiver alguma mensagem de erro do servidor.
            if (jsonResponse != null && jsonResponse.getMessage() != null) {
                mensagem = jsonResponse.getMessage();
            }

            if (jsonResponse != null && jsonResponse.getMessage() != null) {
                // A message such as Erro:Senha inválida becomes title Erro and message Senha
                // inválida. Only the first two pieces are used, and a message without a colon
                // keeps the default title.
                String[] mensagemSeparada = jsonResponse.getMessage().split(":");
                if (mensagemSeparada.length > 1) {
                    titulo = mensagemSeparada[0];
                    mensagem = mensagemSeparada[1];
                } else {
                    mensagem = jsonResponse.getMessage();
                }
            }

            if (requestListener != null) {
                requestListener.onAlert(titulo, mensagem);
            }
        }

        // onPostExecute runs for both success and failure, after any alert and before onResponse
        // or revalidation.
        if (requestListener != null) {
            requestListener.onPostExecute(jsonResponse);
        }

        //Verifica se a sessão ainda é válida.
        if (jsonResponse != null) {
            //Código 202 é para reconexão do usuário.
            if (jsonResponse.getCode().equals("202")) {
                System.out.println("Revalidando token do usuário.");
                // Replays this request's url, method and params through the agent with the same
                // listeners. onResponse is not called for the 202 itself.
                jsonResponse = this.wsAgent.validateUser(url, method, params, requestListener, responseListener, sync);
            } else if (responseListener != null) {
                responseListener.onResponse(jsonResponse);
            }
        }

        return jsonResponse;
    }

    /**
     * Joins key=value pairs with &, encoding both sides as UTF-8 in the map's iteration order. For
     * example, code "A B" and a null restId give code=A+B&restId=, though a HashMap may order them
     * differently. A null or empty map gives an empty string.
     */
    private String prepareQuery(String url, Map<String, Object> params) {
        String queryString = null;
        try {
            StringBuilder query = new StringBuilder();
            boolean firstPair = true;

            if (params != null) {
                for (String key : params.keySet()) {
                    if (firstPair) {
                        firstPair = false;
                    } else {
                        query.append("&");
                    }

                    query.append(URLEncoder.encode(key, "UTF-8"));
                    query.append("=");

                    if (params.get(key) != null) {
                        query.append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
                    }
                }
            }
            queryString = query.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return queryString;
    }

    /**
     * GET puts the query in the URL and POST writes it as a form body. Any other method sends no
     * query and keeps the connection's default GET method.
     */
    private HttpURLConnection prepareConnection(String url, String query, Boolean newSession) {
        HttpURLConnection urlConnection = null;
        try {
            // GET adds the query only when there are params, after "?" or, when the url already has
            // a query, after "&", unless the url already ends with "?".
            if (method.equals(HttpMethod.GET) && params != null && !params.isEmpty()) {
                if (!url.endsWith("?")) {
                    url += url.contains("?") ? "&" : "?";
                }
                url += query;
            }

            // openConnection does not connect yet. The connection is made when the body stream or
            // the response code is first requested.
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setConnectTimeout(connectionTimeout * 1000);
            urlConnection.setReadTimeout(readTimeout * 1000);

            // A true newSession forces the keys even when a session token is stored. This is the
            // retry path taken after code 102.
            if (newSession != null && newSession) {
                urlConnection.setRequestProperty("access_key", this.wsAgent.getAccessKey());
                urlConnection.setRequestProperty("secret_key", this.wsAgent.getSecretKey());
            } else {

                // Without a forced new session, the stored token is sent whenever it exists, and
                // the keys are sent only when it is null.
                String sessionToken = this.wsAgent.getSessionToken();
                if (sessionToken != null) {
                    urlConnection.setRequestProperty("session_token", sessionToken);
                } else {
                    urlConnection.setRequestProperty("access_key", this.wsAgent.getAccessKey());
                    urlConnection.setRequestProperty("secret_key", this.wsAgent.getSecretKey());
                }
            }

            if (method.equals(HttpMethod.POST)) {
                urlConnection.setRequestMethod(HttpMethod.POST.name());
                urlConnection.setUseCaches(false);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

                // Writing and closing the body sends the request, so doRequest only has to read
                // the response.
                OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return urlConnection;
    }

    /**
     * Returns the value of the named cookie. It first checks the store of a new CookieManager,
     * then parses the response's Set-Cookie header. getHeaderField returns only the last
     * Set-Cookie header, the first cookie with a matching name wins, and null means no match.
     */
    private static String getRequestValue(HttpURLConnection urlConnection, String requestName) {

        String sessionToken = null;

        CookieManager cookieManager = new CookieManager();
        CookieStore cookieStore = cookieManager.getCookieStore();
        if (cookieStore != null && cookieStore.getCookies() != null) {
            for (HttpCookie cookie : cookieStore.getCookies()) {
                if (cookie.getName().equals(requestName)) {
                    return cookie.getValue();
                }
            }
        }

        //Procura o valor no cabeçalho Set-Cookie da resposta.
        String cookiesHeader = urlConnection.getHeaderField("Set-Cookie");
        if (cookiesHeader != null) {
            List<HttpCookie> cookieList = HttpCookie.parse(cookiesHeader);
            for (HttpCookie c : cookieList) {
                if (c.getName().equals(requestName)) {
                    sessionToken = c.getValue();
                    break;
                }
            }
        }

        return sessionToken;
    }

    private String saveNewSessionToken(HttpURLConnection urlConnection) {

        String sSession = wsAgent.getSessionToken();
        String newSession = getRequestValue(urlConnection, "session_token");
        // Empty or unchanged values are ignored, so the agent keeps its current token unless the
        // server sends a different, non-empty one.
        if (newSession != null && !newSession.equals("") && !newSession.equals(sSession)) {
            wsAgent.saveSessionToken(newSession);
        }
        return newSession;
    }

    /**
     * Only code 102 marks the session as invalid. A null response counts as valid, so it causes no
     * retry.
     */
    private Boolean validateSession(JSONResponse jsonResponse) {
        //Verifica se a sessão ainda é válida.
        Boolean validSession = true;
        if (jsonResponse != null && jsonResponse.getCode().equals("102")) {
            System.out.println("Revalidando o token de sessão.");
            validSession = false;
        }
        return validSession;
    }

    /**
     * Reads the whole body as UTF-8 line by line, adding a newline after each line, then maps it
     * to JSONResponse with Jackson. A read or parse error, which Jackson reports as an
     * IOException, is printed and null is returned.
     */
    private JSONResponse getJSONResponse(InputStream in) {
        JSONResponse jsonResponse = null;

        BufferedReader bufferedReader = null;
        InputStream is = null;

        // A 4 * 4096 = 16384-character buffer for the reader.
        int BUFFER_SIZE = 4 * 4096;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(in, "UTF-8"), BUFFER_SIZE);
            StringBuilder response = new StringBuilder();

            String line = bufferedReader.readLine();
            response.append(line + "\n");

            while ((line = bufferedReader.readLine()) != null) {
                response.append(line + "\n");
            }
            jsonResponse = new ObjectMapper().readValue(response.toString(), JSONResponse.class);

        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonResponse;
    }

    /**
     * Runs the same two-step call as executeRequest but never calls preExecute or postExecute. As
     * a result, no alert, listener callback or 202 revalidation happens, and the caller gets the
     * raw response.
     */
    public JSONResponse doRequest() {

        String query = prepareQuery(url, params);
        JSONResponse jsonResponse = doRequest(method, url, query, false);

        if (!validateSession(jsonResponse)) {
            System.err.println("Method:" + method.name() + " url:" + url);
            jsonResponse = doRequest(method, url, query, true);
        }
        return jsonResponse;

    }

    private JSONResponse executeRequest() {

        String query = prepareQuery(url, params);
        // The query is built once and reused by the retry, which differs only by sending the keys
        // instead of the session token.
        JSONResponse jsonResponse = doRequest(method, url, query, false);

        // At most two calls are made, because the retry runs only once even if the second answer
        // is also 102.
        if (!validateSession(jsonResponse)) {
            System.err.println("Method:" + method.name() + " url:" + url);
            jsonResponse = doRequest(method, url, query, true);

        }
        return jsonResponse;
    }

    /**
     * Runs on the calling thread and discards postExecute's result, so the outcome reaches the
     * caller only through the listeners.
     */
    public void execute() {

        //Método chamado na preparação da execução.
        preExecute();

        JSONResponse jsonResponse = executeRequest();

        //Método chamado após o término da execução.
        postExecute(jsonResponse);
    }

    /**
     * Returns the response after postExecute, which is validateUser's result when the server
     * answered 202.
     */
    public JSONResponse executeSync() {

        //Método chamado na preparação da execução.
        preExecute();

        JSONResponse jsonResponse = executeRequest();

        //Método chamado após o término da execução.
        return postExecute(jsonResponse, true);
    }

    /**
     * Runs the same steps as execute, on the calling thread, and likewise returns nothing.
     */
    public void executeAsync() {

        //Método chamado na preparação da execução.
        preExecute();

        JSONResponse jsonResponse = executeRequest();

        //Método chamado após o término da execução.
        postExecute(jsonResponse);
    }

    public void cancel() {

    }
}
