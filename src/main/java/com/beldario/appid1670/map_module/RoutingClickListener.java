package com.beldario.appid1670.map_module;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;

import com.beldario.appid1670.R;
import com.beldario.appid1670.helper.MyPreferencesManager;
import com.google.b.a.a.ak;

import java.io.File;

/**
 * Кнопка Маршрут от меня в Инфовиндоу
 */
class RoutingClickListener implements View.OnClickListener {

	final InfoWindowHelper helper;
	final MyPreferencesManager manager;
	AlertDialog travelDialog;

	RoutingClickListener(InfoWindowHelper helper,
			MyPreferencesManager myPreferencesManager) {
		this.helper = helper;
		this.manager = myPreferencesManager;
	}

	@Override
	public void onClick(View view) {

		helper.tracker.a(
				ak.a("map", "info window", "routing press", null)
						.a());

		// Имя файла текущей локальной карты
		String nameMap = manager.loadStringPreferences("offline_map_name");
		// For example, "city.zip" becomes "city", giving the folder /mobotex/city-gh/city-gh/ on
		// external storage.
		nameMap = nameMap.replace(".zip", "");

		// Проверяем, есть ли у нас локальная карта, если нет - то
		// просто использует Авто, чтобы не выбирать способ перемещения
		File ghDir = new File(Environment.getExternalStorageDirectory(),
				"/mobotex/" + nameMap + "-gh/" + nameMap + "-gh/");

		// Without the routing folder for the current map, the route goes by car straight away and
		// the mode is not asked.
		if (!ghDir.exists()) {
			helper.routeFromMyLocation(manager, "car");
		} else {
			// Показываем диалоговое окно, какой способ передвижения
			// выбран
			AlertDialog.Builder alert_box = new AlertDialog.Builder(
					helper.activity);

			final String items[] = {
					helper.activity.getString(R.string.default_by_foot),
					helper.activity.getString(R.string.default_by_car) };

			// No item is preselected (-1), and picking an item starts routing at once.
			alert_box.setSingleChoiceItems(items, -1,
					new TravelModeDialogListener(this));

			// The dialog is kept so TravelModeDialogListener can dismiss it.
			travelDialog = alert_box.show();
		}

	}

}
