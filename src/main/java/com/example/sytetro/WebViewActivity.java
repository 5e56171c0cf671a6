/*
 * Loads the URL from the "URL" extra into a WebView with JavaScript turned on, and keeps link
 * navigation inside the view.
 */
package com.example.sytetro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sytetro.R;

/**
 * Shows the page given in the "URL" extra inside the app.
 */
public class WebViewActivity extends Activity {

	WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		webView = (WebView) findViewById(R.id.webViewcontent);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links followed from the page load in this WebView instead of the browser.
		webView.setWebViewClient(new WebViewClient());
		// The extras must carry a "URL" string, which is read once in onCreate.
		webView.loadUrl(getIntent().getExtras().getString("URL"));
	}
}
