/*
 * Shows the points the user marked as favourites on the base map screen and in a list beside it.
 * getMapPoints reads the favourite rows from the user table into the inherited mapPoints.
 * handleLocation then builds a FavoriteRoutesAdapter sorted against the current location and
 * attaches it to the list. onResume sorts that list again using the stored location. Marker taps
 * open the favourite info window, and a data refresh hides it.
 */
package com.beldario.appid1670.map_module.route;

import android.content.Intent;
import android.location.Location;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.BaseAdapter;

import com.google.android.gms.maps.GoogleMap;
import com.beldario.appid1670.R;
import com.beldario.appid1670.database.UserTable;
import com.beldario.appid1670.database.VersionTable;
import com.beldario.appid1670.map_module.BaseMapActivity;
import com.beldario.appid1670.map_module.CircleSmallView;
import com.beldario.appid1670.map_module.CircleView;

import java.util.HashMap;

/**
 * Избранное
 * Активность отображает избранные точки из БД
 */

public class FavoriteRouteMapActivity extends BaseMapActivity {

    private FavoriteRoutesAdapter adapter;
    /**
     * Stored by handleLocation for reuse by onResume; stays null until the first location arrives.
     */
    private Location lastLocation;
    public final String mode = "Editable";
    final String tag = "FavoriteRouteMapAc-ty";

    /**
     * Sets the inherited mapType before any lifecycle callback of this instance runs.
     */
    public FavoriteRouteMapActivity() {
        mapType = "Editable";
    }

    @Override
    protected BaseAdapter getListAdapter() {
        return adapter;
    }


    @Override
    protected void handleLocation(Location lastLocation, CircleView outerCircle, CircleSmallView innerCircle) {
        this.lastLocation = lastLocation;
        Log.d(tag, "data.size()= " + mapPoints.size());
        // An empty favourites list leaves the adapter and the list unchanged, so getListAdapter
        // may still return null.
        if (mapPoints != null && mapPoints.size() > 0) {
            // Убираем все кнопки с карты
            hideMapButtons();
            // Ставим кнопку в ленту
            placeMapButton(1);
            // Создаем адаптер для списка
            adapter = new FavoriteRoutesAdapter(this, mapHelper.sortMarkers(lastLocation, mapPoints), easyTracker);

            // When listView is absent, the adapter is still kept for getListAdapter to return.
            if (listView != null) {
                listView.setAdapter(adapter);
            }
        }
    }

    @Override
    protected void bindMarkerView(HashMap<String, String> metadata, View v, GoogleMap map) {
        // Контроллер оверлеев изменение оверлеев при клике на маркер
        if (infoWindowHelper != null) {
            infoWindowHelper.showFavoriteInfo(metadata);
        }
    }

    @Override
    protected void refreshData() {
        // Hides the favourite info window on refresh; the null check covers a helper that was
        // never created.
        if (infoWindowHelper != null) {
            infoWindowHelper.hide();
        }
    }

    @Override
    protected SparseArray<HashMap<String, String>> getMapPoints() {
        // Получаем версию БД, чтобы знать можно ли получить рейтинги из базы
        VersionTable versionTable = new VersionTable(this, mainDbFileName);
        int version = 0;
        if (versionTable.isTableExists()) {
            // Пробуем узнать версию базы. Если таблица с версией не существует тогда  0
            SparseArray<HashMap<String, String>> data = versionTable.select(
                    new String[]{"sqlite"}
            );

            if (data == null || data.size() == 0) {
                version = 0;
            } else {
                version = Integer.valueOf(data.get(0).get("sqlite"));
            }
        }
        versionTable.closeDatabase();


        // Поля для заброки
        String[] mapPointsFields;
        if (version > 1) {
            mapPointsFields = new String[]{
                    "latitude",
                    "longitude",
                    "name",
                    "icon_url",
                    "server_id",
                    "more_info_url",
                    "favorite",
                    "id",
                    "map_id",
                    "map_name",
                    // следующие поля нужны для рейтинга
                    "descriptionAuthor",
                    "website",
                    "ratingPlus",
                    "ratingMinus",
                    "author"
            };
        } else {
            mapPointsFields = new String[]{
                    "latitude",
                    "longitude",
                    "name",
                    "icon_url",
                    "server_id",
                    "more_info_url",
                    "favorite",
                    "id",
                    "map_id",
                    "map_name"
            };
        }

        // Выбираем данные о точках
        UserTable table = new UserTable(this);
        // Favourites come from UserTable, which is opened without the main database file name, not
        // from a map's marker table. The query takes rows whose favorite column is "1", ordered by
        // id, using a fixed list of ten columns.
        mapPoints = table.select(
                new String[]{
                        "latitude",
                        "longitude",
                        "name",
                        "icon_url",
                        "server_id",
                        "more_info_url",
                        "favorite",
                        "id",
                        "map_id",
                        "map_name"
                },
                "favorite=?",
                new String[]{"1"},
                null,
                null,
                "id",
                null
        );
        // The table is closed before returning; the rows live on in mapPoints, which
        // handleLocation and onResume read.
        table.closeDatabase();
        return mapPoints;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(tag, "onResume");
        // The adapter exists only once favourites were found; without it, resuming leaves the list
        // as it is.
        if (adapter != null) {
            // При возврате на экран обновляем маркеры в списке
            adapter.setMarkers(mapHelper.sortMarkers(lastLocation, mapPoints));
        }
    }

    @Override
    public void setActionBarTitle() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        // Only a missing "title" extra gives the bar the default favourites title; a title that is
        // supplied is not applied here.
        if (title == null) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.default_favorite));
            }
        }
    }
}
