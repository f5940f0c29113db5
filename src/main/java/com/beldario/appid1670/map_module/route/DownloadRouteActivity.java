/*
 * Lists guides that can be downloaded, inside the shared drawer layout. onCreate inflates the list
 * screen and, for a Russian locale, adds an explanatory header. Each onResume starts a background
 * GET for the guide list, shown with a progress bar. onRoutesLoaded turns the response into a
 * DownloadRouteAdapter, or calls the empty-state method when there is none.
 */
package com.beldario.appid1670.map_module.route;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.b.a.a.ak;
import com.beldario.appid1670.R;
import com.beldario.appid1670.helper.Helper;
import com.beldario.appid1670.helper.MyTaskGet;
import com.beldario.appid1670.helper.Settings;
import com.beldario.appid1670.helper.SubActivity;

import java.util.Locale;
import org.json.simple.JSONArray;

/**
 * Активность для загрузки маршрута
 */
public class DownloadRouteActivity extends SubActivity {
    ListView listView;
    ProgressBar progressBar;
    final String logTag = "DownloadRouteActivity";

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        easyTracker.a(ak.a("route activity", "download", "download list", null).a());
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.route_download, null, false);
        // Вставляем на первое место в список меню
        mDrawer.addView(view, 0);
        // The layout was added to mDrawer just before this lookup, which is why findViewById on
        // the activity finds the list.
        listView = (ListView) findViewById(R.id.route_download_list);

        if (Locale.getDefault().getLanguage().equals("ru")) {
            String message = "Здесь представлен список Путеводителей доступных для скачивания. После загрузки, Вы сможете отредактировать маршрут, добавив новые дни или точки.";
            TextView header = new TextView(this);
            Helper helper = new Helper(this);
            int padding = (int) helper.dipToPixel(16);
            header.setPadding(padding, padding, padding, padding);

            header.setTextColor(getResources().getColor(R.color.Black));
            header.setText(message);
            // The header is added before onRoutesLoaded sets any adapter, which ListView on older
            // Android versions requires.
            listView.addHeaderView(header);
        }

        progressBar = (ProgressBar) findViewById(R.id.route_download_progressBar);
    }


    private void loadRouteList() {
        String lang = Locale.getDefault().getLanguage();
        // The device language code and Settings.ID fill the path, so language "ru" asks for the
        // Russian list.
        String endpoint = "http://guides.example/gid/api/getList/lang/" + lang + "/appId/" + Settings.ID;
        MyTaskGet myTaskGet = new MyTaskGet(this, logTag, progressBar);
        myTaskGet.execute(endpoint);
    }

    /**
     * Показать что нет ответа
     */
    private void showEmptyMessage() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is fetched on every resume, and a new adapter replaces the old one each time a
        // response arrives.
        loadRouteList();
    }

    @Override
    public void setActionBarTitle() {
    }

    public void onRoutesLoaded(Object resp){
        if (resp != null) {
            // A non-null response must be a JSONArray; anything else throws ClassCastException
            // here.
            JSONArray jsonArray = (JSONArray) resp;
            DownloadRouteAdapter routeAdapter = new DownloadRouteAdapter(this, jsonArray, easyTracker);
            listView.setAdapter(routeAdapter);
        } else {
            showEmptyMessage();
        }
    }
}
