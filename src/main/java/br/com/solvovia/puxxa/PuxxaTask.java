/*
 * Runs one HTTP GET against the push notification API on a background thread and hands the raw
 * response body to onPostExecute, which subclasses override to parse it. The constructor reads the
 * service token and name from the app settings, picks the endpoint through setService, and fills a
 * shared parameter map with subscriber and device identifiers. Subclasses add more parameters
 * before execute(). doInBackground joins the base URL and the encoded parameters into one query
 * string, so every addParameter call must happen before execution.
 */
package br.com.solvovia.puxxa;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import br.com.solvovia.puxxa.util.ODIN;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

import org.OpenUDID.OpenUDID_manager;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Basic AsyncTask for calling web services.
 * This takes account only for calls without any physical location details.
 */
public class PuxxaTask extends AsyncTask<Void, Void, String> {

	protected final Context context;
	private String url;
	private String serviceToken;
	private String serviceName;
	private Boolean isSandbox = false;
	/**
	 * Holds values that are already URL-encoded; names are used as given.
	 */
	private Map<String, String> parameters = new Hashtable<String, String>();
	private Service service;

	public PuxxaTask(Context context, Service service) {
		this.context = context;
		setService(service);

		this.serviceToken = Puxxa.getString(context, "push_service_token");
		this.serviceName = Puxxa.getString(context, "push_service_name");

		addParameter("subscriber", (Puxxa.getSubscriber(context) == null) ? "" : Puxxa.getSubscriber(context));
		addParameter("service", this.serviceName);
		addParameter("token", this.serviceToken);

		addParameter("odin1", getODIN1());
		addParameter("openudid", getOpenUDID());
	}

	protected void setService(Service service) {
		this.service = service;

		String sandbox = Puxxa.getString(context, "push_service_sandbox");
		// isSandbox is only ever set to true here, so a later setService call on the same task
		// keeps sandbox mode once it is on.
		if (sandbox != null && sandbox.equalsIgnoreCase("true")) {
			isSandbox = true;
		}
		this.url = (isSandbox ? "https://sandbox" : "https://api") + ".pushnotification.com.br" + service.getPath();

		if (isSandbox) {
			String devUrl = Puxxa.getString(context, "push_service_development_host");
			if (devUrl != null && !"".equals(devUrl)) {
				Log.d("Puxxa SDK", "Sandbox Development MODE!");

				// A non-empty development host replaces the sandbox host, and the service path is
				// appended to it.
				this.url = devUrl + service.getPath();
			} else {
				Log.d("Puxxa SDK", "Sandbox MODE!");
			}
		}
	}

	protected void addParameter(String name, String value) {
		// Null or empty values are skipped rather than sent blank, so a missing subscriber leaves
		// out the subscriber parameter entirely; a repeated name overwrites the earlier value.
		if (name == null || name.trim().equals("") || value == null || value.equals("")) {
			return;
		}
		try {
			parameters.put(name, URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			parameters.put(name, value);
			e.printStackTrace();
		}
	}

	protected String getODIN1() {
		return ODIN.getODIN1(context);
	}

	protected String getOpenUDID() {
		OpenUDID_manager.sync(context);

		String openudid = null;
		if (OpenUDID_manager.isInitialized()) {
			openudid = OpenUDID_manager.getOpenUDID();
		}
		return openudid;
	}

	@Override
	protected String doInBackground(Void... params) {
		String result = null;

		// Without both a token and a name the request is not made and null is returned, which
		// subclasses treat as a failure.
		if (serviceToken == null || serviceToken.equals("") || serviceName == null || serviceName.equals("")) {
			Log.e("Puxxa SDK " + service.name(), "Verifique a configura\u00e7\u00e3o do seu strings.xml, configura\u00e7\u00f5es n\u00e3o encontradas!");
			return result;
		}

		if (url != null) {
			// the query string carries the service token, so only the base address is logged
			String baseUrl = url;
			// The url field is overwritten with the base plus the query, e.g. base path +
			// "?token=abc&service=x".
			url = (url + getParameters());

			Log.d("Puxxa SDK " + service.name(), "Calling: " + baseUrl);

			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(url);

			try {
				HttpResponse response = httpclient.execute(httpget);

				HttpEntity entity = response.getEntity();
				if (entity != null) {
					result = convertStreamToString(entity.getContent());

					Log.d("Puxxa SDK " + service.name(), result);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.v("Puxxa SDK " + service.name(), "Result: " + result);
	}

	/**
	 * Builds the query from the map: the first entry gets "?" and each later one gets "&".
	 * Hashtable order is unspecified, so the parameter order can differ between runs; for example,
	 * {page=2, limit=10} may give "?limit=10&page=2".
	 */
	private String getParameters() {
		String params = "";

		if (parameters != null) {
			int idx = 0;
			for (String name : parameters.keySet()) {
				params += (idx++ == 0 ? "?" : "&") + name + "=" + parameters.get(name);
			}
		}

		return params;
	}

	private String convertStreamToString(InputStream is) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();

			String line = null;
			try {
				while ((line = reader.readLine()) != null) {
					// Each line gets a trailing newline, so a one-line body "{}" comes back as
					// "{}\n".
					sb.append(line + "\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
