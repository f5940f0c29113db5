package com.beldario.appid1670.map_module;

import android.util.SparseArray;

import com.beldario.appid1670.R;
import com.beldario.appid1670.database.UserTable;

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

	@Override
	public void setActionBarTitle() {
		getSupportActionBar().setTitle(R.string.default_favorite);
	}
}
