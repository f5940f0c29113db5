/*
 * Shows one gallery picture with its license details. It reads "pic_url", "pic_author", "pic_name"
 * and "pic_license" from the fragment arguments and passes them to a LicenseImageView. The
 * fragment must be created with an arguments bundle, since onCreateView reads it without a null
 * check.
 */
package com.beldario.appid1670.images;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldario.appid1670.R;

public class LicenseImageFragment extends Fragment {

	LicenseImageView licenseImageView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle arguments = getArguments();
		String pic_url = arguments.getString("pic_url");
		String pic_author = arguments.getString("pic_author");
		String pic_name = arguments.getString("pic_name");
		String pic_license = arguments.getString("pic_license");
		View fragmentView = inflater.inflate(R.layout.gallery_fragment,
				container, false);
		licenseImageView = (LicenseImageView) fragmentView
				.findViewById(R.id.gallery_fragment_image);
		licenseImageView.setLicenseInfo(pic_author, pic_name, pic_license);
		licenseImageView.setImageByUrl(pic_url);
		// 3 selects FIT_CENTER in setImageScaleType, so the whole picture stays visible inside the
		// view.
		licenseImageView.setImageScaleType(3);
		return fragmentView;
	}
}
