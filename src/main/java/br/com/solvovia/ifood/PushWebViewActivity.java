/*
 * Opens the address passed in the "value" intent extra in a full-screen WebView with zoom and
 * JavaScript enabled, and keeps every link it follows inside that same view. A close button
 * finishes the activity. If the extra is missing or blank, the activity finishes right away.
 */
package br.com.solvovia.ifood;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

public class PushWebViewActivity extends BaseActivity {

	private WebView mWebView;
	private ImageButton btnClose;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.push_webview);
		
		String url = getIntent().getStringExtra("value");
		// Whitespace-only values count as blank, so "  " closes the screen without loading
		// anything.
		if(url!=null && !url.trim().equals("")){
			
			mWebView = (WebView) findViewById(R.id.webview);			
			mWebView.loadUrl(url);
			mWebView.getSettings().setBuiltInZoomControls(true);
			mWebView.getSettings().setSupportZoom(true);
	        mWebView.setWebViewClient(new DefaultWebViewClient());
	        mWebView.getSettings().setJavaScriptEnabled(true);
	        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			
	        btnClose = (ImageButton) findViewById(R.id.btn_close);
	        btnClose.setImageResource(R.drawable.restaurantedetalhes_fechado);
	        btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
		}else{
			finish();
		}
	}
	
	private class DefaultWebViewClient extends WebViewClient {
		
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the link here and returning true keeps navigation in this WebView instead of
			// handing it to another app.
			view.loadUrl(url);
			return true;
		}
		
	}
	
}
