package com.drabeza.hermes.sdk.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Stand-in for the Hermes SDK's own screen: shows the page of its "url" extra in a WebView built in
 * code (links open inside it).
 */
public class HermesWebView extends Activity {

	/** Only named in IHermesSDK.webView; the stand-in never calls it back. */
	public interface IHermesWebViewActivityForResult {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		String url = getIntent().getStringExtra("url");
		if (url != null) {
			webView.loadUrl(url);
		}
	}
}
