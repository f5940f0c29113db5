package com.beldario.appid1670.map_module;

import android.content.Intent;
import android.util.SparseArray;

import com.beldario.appid1670.R;
import com.beldario.appid1670.database.UserTable;
import com.beldario.appid1670.map_module.contact_page.FavoriteContactPageActivity;

import java.util.HashMap;

/**
 * The user's own map: the favourite places and the points the user added.
 */
public class FavoriteMapActivity extends MapActivity {

	@Override
	protected SparseArray<HashMap<String, String>> getMapPoints() {
		UserTable table = new UserTable(this);
		mapPoints = table.select(UserTable.allUserColumns, "favorite=? OR user_point=?", new String[]{"1", "1"});
		table.closeDatabase();
		return mapPoints;
	}

	/** A favourite's page pages through all the favourites. */
	@Override
	public void openContactPage(HashMap<String, String> data) {
		if (data != null && "1".equals(data.get("favorite"))) {
			startActivity(new Intent(this, FavoriteContactPageActivity.class).putExtra("id", Integer.parseInt(data.get("id"))));
		} else {
			super.openContactPage(data);
		}
	}

	@Override
	public void setActionBarTitle() {
		getSupportActionBar().setTitle(R.string.default_favorite);
	}
}
