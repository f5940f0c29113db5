/*
 * Feeds ContactPageActivity's pager with one new ContactPage per entry in the activity's pages,
 * passing only the position in the fragment arguments. It keeps the activity's fragments map in
 * step with attached pages. On each instantiation it moves currentPosition to that page and
 * requests the page's more-info data.
 */
package com.beldario.appid1670.map_module.contact_page;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.beldario.appid1670.R;

class ContactPagerAdapter extends FragmentStatePagerAdapter {
	final ContactPageActivity activity;

	public ContactPagerAdapter(ContactPageActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public Fragment getItem(int position) {
		// The fragment gets only its position and reads its row from the activity.
		activity.pageFragment = new ContactPage();
		Bundle args = new Bundle();
		args.putInt("position", position);
		activity.pageFragment.setArguments(args);
		return activity.pageFragment;

	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);

		// instantiateItem also runs for neighbouring pages the pager preloads, so currentPosition
		// ends at the last page built.
		activity.fragments.put(position, fragment);
		activity.currentPosition = position;
		activity.loadMoreInfo();

		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		activity.fragments.remove(position);
		super.destroyItem(container, position, object);

	}

	@Override
	public int getCount() {
		return activity.pages.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return activity.getString(R.string.contact_page_position) + " "
				+ (position + 1);
	}
}
