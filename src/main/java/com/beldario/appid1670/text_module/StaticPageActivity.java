/*
 * Adds the static_page layout at the front of the drawer. When a url extra is given, the page is
 * loaded with MyTaskGet, which gets the static_page_loader bar. onPageLoaded then fills the title
 * and the HTML body. Without a url nothing is loaded and the page stays as the layout defines it.
 */
package com.beldario.appid1670.text_module;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldario.appid1670.R;
import com.beldario.appid1670.helper.MyTaskGet;
import com.beldario.appid1670.helper.SubActivity;

import org.json.simple.JSONObject;

/**
 * A text page of the guide, loaded from the url extra as {title, text}; the text is HTML.
 */
public class StaticPageActivity extends SubActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDrawer.addView(LayoutInflater.from(this).inflate(R.layout.static_page, null, false), 0);
		String url = getIntent().getStringExtra("url");
		if (url != null) {
			new MyTaskGet(this, "StaticPageActivity", (ProgressBar) findViewById(R.id.static_page_loader)).execute(url);
		}
	}

	public void onPageLoaded(Object obj) {
		TextView textView = (TextView) findViewById(R.id.static_page_text);
		// Any result other than a JSON object, such as null after a failed load, shows the network
		// error text in place of the body and leaves the title unchanged.
		if (obj instanceof JSONObject) {
			JSONObject page = (JSONObject) obj;
			((TextView) findViewById(R.id.static_page_title)).setText(String.valueOf(page.get("title")));
			// A missing text becomes the string "null". LinkMovementMethod makes the links in the
			// HTML clickable.
			textView.setText(Html.fromHtml(String.valueOf(page.get("text"))));
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			textView.setText(R.string.network_error);
		}
	}

	@Override
	public void setActionBarTitle() {
		getSupportActionBar().setTitle(R.string.app_name);
	}
}
