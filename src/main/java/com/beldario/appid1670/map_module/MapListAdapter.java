package com.beldario.appid1670.map_module;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.appid1670.R;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Locale;

/**
 * The places of a map screen's list tab, in the order given: icon, name, distance and the
 * favourite star. Tapping a row opens the place's page.
 */
public class MapListAdapter extends BaseAdapter {
	final BaseMapActivity activity;
	SearchResult[] results;

	public MapListAdapter(BaseMapActivity activity, SearchResult[] results) {
		this.activity = activity;
		this.results = results;
	}

	public void updateItems(SearchResult[] results) {
		this.results = results;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return results == null ? 0 : results.length;
	}

	@Override
	public Object getItem(int position) {
		return results[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.map_list_item, parent, false);
		}
		final HashMap<String, String> data = results[position].data;
		((TextView) view.findViewById(R.id.map_list_title)).setText(data.get("name"));
		String distance = "";
		if (results[position].distance != 0) {
			String country = Locale.getDefault().getCountry();
			if (country.equals("US") || country.equals("GB")) {
				distance = String.format("%.2f", results[position].distance / 1.609344) + " " + activity.getString(R.string.default_mills);
			} else {
				distance = String.format("%.2f", results[position].distance) + " " + activity.getString(R.string.default_kilometers);
			}
		}
		((TextView) view.findViewById(R.id.map_list_address)).setText(distance);
		ImageView icon = (ImageView) view.findViewById(R.id.map_list_icon);
		String iconUrl = data.get("icon_url");
		if (iconUrl != null && !iconUrl.equals("")) {
			Picasso.with(activity).load(iconUrl).placeholder(R.drawable.ic_noimage_small).into(icon);
		} else {
			icon.setImageResource(R.drawable.ic_noimage_small);
		}
		ImageView star = (ImageView) view.findViewById(R.id.map_list_favorite_icon);
		FavoriteHelper favoriteHelper = new FavoriteHelper(activity);
		favoriteHelper.updateFavoriteIcon(data.get("server_id"), star, null, null);
		favoriteHelper.bindMapListFavoriteButton(star, data,
				activity instanceof MapActivity ? ((MapActivity) activity).favoriteCounter : null, null, false);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.openContactPage(data);
			}
		});
		return view;
	}
}
