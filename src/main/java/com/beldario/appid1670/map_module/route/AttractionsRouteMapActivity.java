/*
 * Shows the markers of one map on the base map screen, with an optional name search. The map is
 * chosen by the "type_id" intent extra. The base activity gets rows from getMapPoints and later
 * passes a location to handleLocation, which builds a FavoriteRoutesAdapter sorted against that
 * location and attaches it to the list. The stored location and mapPoints are reused in onResume
 * to sort the list again. Marker taps send their metadata to the shared info window helper.
 */
package com.beldario.appid1670.map_module.route;

import android.content.Intent;
import android.location.Location;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;

import com.google.android.gms.maps.GoogleMap;
import com.beldario.appid1670.R;
import com.beldario.appid1670.database.MapList;
import com.beldario.appid1670.database.MarkersTable;
import com.beldario.appid1670.map_module.BaseMapActivity;
import com.beldario.appid1670.map_module.CircleSmallView;
import com.beldario.appid1670.map_module.CircleView;

import java.util.HashMap;

public class AttractionsRouteMapActivity extends BaseMapActivity {

    public FavoriteRoutesAdapter adapter;
    /**
     * Stored by handleLocation so onResume can sort the list again from the same position; stays
     * null until the first location arrives.
     */
    private Location lastLocation;
    final String tag = "AttractionsRouteMapA";
    public final String mode = "Editable";
    public final boolean filterable = true;
    // Поисковой запрос
    public String searchText = null;

    /**
     * Sets the inherited mapType at construction, before any lifecycle callback of this instance
     * runs.
     */
    public AttractionsRouteMapActivity() {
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
        // The adapter is rebuilt only when points exist; with none, any earlier adapter and list
        // contents stay as they were.
        if (mapPoints != null && mapPoints.size() > 0) {
            // Убираем все кнопки с карты
            hideMapButtons();
            // Ставим кнопку в ленту
            placeMapButton(1);
            // Создаем адаптер для списка
            adapter = new FavoriteRoutesAdapter(this, mapHelper.sortMarkers(lastLocation, mapPoints), easyTracker);

                // listView may not exist yet; the adapter is still kept in the field so
                // getListAdapter can return it.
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
        // A refresh only hides the info window here; the null check covers a helper that was never
        // created.
        if (infoWindowHelper != null) {
            infoWindowHelper.hide();
        }
    }

    @Override
    protected SparseArray<HashMap<String, String>> getMapPoints() {
        // Признак наличия поискового запроса
        boolean textQueryClicked = false;
        // Получаем поисковой запрос, если он есть
        if (searchText != null && !searchText.equals("")) {
            // A non-empty query is written into the search bar, which is shown and brought in
            // front of the map; an empty or null query hides the bar and every point of the map is
            // selected.
            if (textQuery != null && textQueryLayout != null) {
                textQuery.setText(searchText);
                textQueryLayout.setVisibility(View.VISIBLE);
                textQueryLayout.bringToFront();
            }
            textQueryClicked = true;
        } else {
            if (textQueryLayout != null) {
                textQueryLayout.setVisibility(View.GONE);
            }
        }
        // Получаем type_id из интента
        Intent intent = getIntent();
        // The first map_id row whose type_id matches this extra picks the map; if no row matches,
        // map_id stays "" and is passed to the marker query as it is.
        String typeId = intent.getStringExtra("type_id");

        // Получаем map_id, который нам нужен для выборки данных о точках
        String map_id = "";
        MapList mapList = new MapList(this, mainDbFileName);
        SparseArray<HashMap<String, String>> maps = mapList.select(
                new String[]{"map_id"},
                "type_id=?",
                new String[]{typeId}
        );
        // The map list is closed before MarkersTable opens the same database file.
        mapList.closeDatabase();

        // Если получили из БД map_id, выбираем точки этой карты
        if (maps.size() > 0) {
            map_id = maps.get(0).get("map_id");
        }

        // Выбираем данные о точках
        MarkersTable table = new MarkersTable(this, mainDbFileName);
        String[] mapPointsFields = new String[]{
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
        if (textQueryClicked) {
            // Ищем также вариант запроса с заглавной первой буквой
            String firstUpperLetterSearchText = searchText.substring(0, 1).toUpperCase() + searchText.substring(1);

             // Both branches store the rows, ordered by id, in the inherited mapPoints as well as
             // returning them; handleLocation and onResume read that field.
             mapPoints = table.select(
                    mapPointsFields,
                    "map_id=? AND (name LIKE ? OR name LIKE ?)",
                    new String[]{map_id, "%" + searchText + "%", "%" + firstUpperLetterSearchText + "%"},
                    null,
                    null,
                    "id",
                    null
            );
        } else {
            // Выборка всех записей
            mapPoints = table.select(
                    mapPointsFields,
                    "map_id=?",
                    new String[]{map_id},
                    null,
                    null,
                    "id",
                    null
            );
        }
        table.closeDatabase();
        return mapPoints;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The map_listview menu supplies the search action that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.map_listview, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        switch (item.getItemId()) {
            case R.id.map_favorite_list_action_bar_search:
                // The search item opens the base class search dialog and reports the item as
                // handled; every other item goes to the base class.
                super.showSearchDialog();
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    @Override
    public void onResume() {
        super.onResume();
            Log.d(tag, "onResume");
        // adapter is null until handleLocation has found points, so resuming before that leaves
        // the list unchanged.
        if (adapter != null) {
            // При возврате на экран обновляем маркеры в списке
            adapter.setMarkers(mapHelper.sortMarkers(lastLocation, mapPoints));
        }
    }

    @Override
    public void setActionBarTitle() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        // Only a missing "title" extra changes the bar, to the default favourites string; a title
        // that is supplied is not applied in this method.
        if (title == null) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.default_favorite));
            }
        }
    }
}
