/*
 * Puts a WebView first in the drawer and loads the url extra into it, when there is one. The
 * action bar shows the title extra.
 */
package com.beldario.appid1670.web_module;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beldario.appid1670.R;
import com.beldario.appid1670.helper.SubActivity;

/**
 * A web page of the guide (url extra), shown inside the app.
 */
public class WebActivity extends SubActivity {
	WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		// A plain WebViewClient keeps links that are followed inside this WebView instead of
		// handing them to another app.
		webView.setWebViewClient(new WebViewClient());
		mDrawer.addView(webView, 0);
		String url = getIntent().getStringExtra("url");
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void setActionBarTitle() {
		getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
	}
}
