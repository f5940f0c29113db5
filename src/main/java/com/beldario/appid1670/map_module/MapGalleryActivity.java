package com.beldario.appid1670.map_module;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;

import com.beldario.appid1670.R;
import com.beldario.appid1670.helper.SubActivity;

/**
 * A place's pictures, one page each with its author and licence, opened at pic_position.
 */
public class MapGalleryActivity extends SubActivity {
	String[] picUrls;
	String[] picAuthors;
	String[] picNames;
	String[] picLicenses;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		picUrls = getIntent().getStringArrayExtra("pics_urls");
		picAuthors = getIntent().getStringArrayExtra("pics_authors");
		picNames = getIntent().getStringArrayExtra("pics_names");
		picLicenses = getIntent().getStringArrayExtra("pics_licenses");
		mDrawer.addView(LayoutInflater.from(this).inflate(R.layout.gallery, null, false), 0);
		ViewPager pager = (ViewPager) findViewById(R.id.gallery_pager);
		pager.setAdapter(new GalleryPagerAdapter(this, getSupportFragmentManager()));
		pager.setCurrentItem(getIntent().getIntExtra("pic_position", 0));
	}

	@Override
	public void setActionBarTitle() {
	}
}
