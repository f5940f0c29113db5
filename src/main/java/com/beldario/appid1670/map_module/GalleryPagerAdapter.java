package com.beldario.appid1670.map_module;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.beldario.appid1670.images.LicenseImageFragment;

class GalleryPagerAdapter extends FragmentStatePagerAdapter {

	final MapGalleryActivity activity;

	public GalleryPagerAdapter(MapGalleryActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	/**
	 * Reads index i from four parallel arrays. getCount() returns picUrls.length, so the other three
	 * arrays must be at least that long.
	 */
	@Override
	public Fragment getItem(int i) {
		Bundle args = new Bundle();
		args.putString("pic_url", activity.picUrls[i]);
		args.putString("pic_author", activity.picAuthors[i]);
		args.putString("pic_name", activity.picNames[i]);
		args.putString("pic_license", activity.picLicenses[i]);
		Fragment fragment = new LicenseImageFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return activity.picUrls.length;
	}
}
