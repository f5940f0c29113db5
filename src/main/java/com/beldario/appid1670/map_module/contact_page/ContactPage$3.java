package com.beldario.appid1670.map_module.contact_page;

import android.content.Intent;
import android.view.View;

import com.beldario.appid1670.map_module.MapGalleryActivity;

class ContactPage$3 implements View.OnClickListener {
	final ContactPage page;

	ContactPage$3(ContactPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {

		Intent intent = new Intent(page.activity, MapGalleryActivity.class);
		// Passes the page's picture URLs, authors, names and licenses as four separate extras.
		intent.putExtra("pics_urls", page.picsUrls);
		intent.putExtra("pics_authors", page.picsAuthors);
		intent.putExtra("pics_names", page.picsNames);
		intent.putExtra("pics_licenses", page.picsLicenses);

		page.activity.startActivity(intent);
	}
}
