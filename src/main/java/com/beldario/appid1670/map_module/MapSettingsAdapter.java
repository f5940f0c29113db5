/*
 * Backs a settings list whose rows come from the given titles; only row 0, the map type, is filled
 * in and clickable. Its subtitle shows the user's choice from "map_setting_type_user" (1 raster, 2
 * vector). When neither is set, it falls back to "map_setting_type_server" (0 raster, anything
 * else vector). Tapping the row opens a single-choice dialog that writes the user preference at
 * once, and OK calls notifyDataSetChanged so the subtitle is redrawn.
 */
package com.beldario.appid1670.map_module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid1670.R;
import com.beldario.appid1670.helper.MyPreferencesManager;

public class MapSettingsAdapter extends BaseAdapter {

	Context context;

	MyPreferencesManager preferences;

	String[] items;

	public MapSettingsAdapter(Context context, String[] items) {
		super();

		this.context = context;
		this.items = items;
		preferences = new MyPreferencesManager(this.context);
	}

	@Override
	public int getCount() {
		return items.length;
	}

	/**
	 * Rows are driven by position alone, so no item object or stable id is provided.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Recycled rows are reused as they are; only position 0 gets its text and listener set.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.map_settings_item, null);
		}

		TextView title = (TextView) convertView
				.findViewById(R.id.map_settings_item_title);
		TextView subTitle = (TextView) convertView
				.findViewById(R.id.map_settings_item_subtitle);

		switch (position) {
		// maps type
		case 0:
			// Captured as final when the row is bound, so the dialog's initial check reflects the
			// value from when the row was last drawn.
			final int mapTypeUser = preferences
					.loadIntPreferences("map_setting_type_user");
			if (mapTypeUser == 1) {
				subTitle.setText(context
						.getString(R.string.map_settings_type_raster));
			} else if (mapTypeUser == 2) {
				subTitle.setText(context
						.getString(R.string.map_settings_type_vector));
			} else {
				int mapTypeServer = preferences
						.loadIntPreferences("map_setting_type_server");
				if (mapTypeServer == 0) {
					subTitle.setText(context
							.getString(R.string.map_settings_type_raster));
				} else {
					subTitle.setText(context
							.getString(R.string.map_settings_type_vector));
				}
			}

			title.setText(items[position]);
			// maps type
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder d = new AlertDialog.Builder(context);
					d.setTitle(items[0]);
					String[] types = { context
							.getString(R.string.map_settings_type_raster),
							context.getString(R.string.map_settings_type_vector)};
					// The checked index is mapTypeUser minus 1: 1 checks raster at index 0, 2
					// checks vector at index 1, and an unset 0 gives -1, so nothing is checked.
					d.setSingleChoiceItems(types, mapTypeUser -1, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int i) {
							// Saved on each tap, even without OK. Index 0 stores 1 and index 1
							// stores 2, matching the codes read above.
							Log.d("", "i= " + i);
							// i = 0, raster
							// i = 1, vector
							if (i == 0) {//raster
								preferences.saveIntPreferences(
										"map_setting_type_user", 1);
							} else if (i == 1){
								preferences.saveIntPreferences(
										"map_setting_type_user", 2);
							}
						}
					});
					
					d.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only redraws the list so the subtitle picks up the saved choice; the
							// preference was already written on selection.
							notifyDataSetChanged();
						}
					});
					d.show();
				}
			});
			break;
		default:
			break;
		}
		return convertView;
	}

}
