package com.beldario.appid1670.map_module.easymap;

import android.location.Location;
import android.os.Build;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid1670.R;
import com.beldario.appid1670.database.AddressTable;
import com.beldario.appid1670.database.AddressVirtualTable;
import com.beldario.appid1670.database.MarkersTable;
import com.beldario.appid1670.database.MarkersVirtualTable;
import com.beldario.appid1670.helper.MyTaskGet;
import com.beldario.appid1670.map_module.SearchResults.MapPoint;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The easy search of the main map: an empty query shows the history; a query looks in the map
 * names, the places (full-text where the table is there), the addresses and, when none of those
 * match, in the Yandex geocoder and then Bing. A chosen hit is kept as history and shown.
 */
public class MapActivityBase {
    static final String[] MARKER_COLUMNS = {"name", "latitude", "longitude", "server_id"};
    static final String[] ADDRESS_COLUMNS = {"name", "msa_address", "latitude", "longitude", "server_id"};

    final EasyMapActivity activity;
    final List<MapPoint> results = new ArrayList<MapPoint>();
    final int featureLevel = Build.VERSION.SDK_INT;
    String query = "";
    // 0: no geocoder asked yet for the query, 1: Yandex, 2: Yandex and then Bing.
    int geocodersAsked;

    MapActivityBase(EasyMapActivity activity) {
        this.activity = activity;
    }

    public void search(String query) {
        this.query = query;
        geocodersAsked = 0;
        results.clear();
        if (query.equals("")) {
            new LoadHistoryTask(this).execute();
        } else {
            new SearchMapsTask(this, query).execute();
        }
    }

    void onMapsLoaded(String query) {
        if (query.equals(this.query)) {
            new LoadMarkersTask(this, query).execute();
        }
    }

    void onMarkersLoaded(String query) {
        if (query.equals(this.query)) {
            new LoadAddressesTask(this, query).execute();
        }
    }

    /** Shows the results; with none for a query, asks Yandex first and then Bing. */
    void onSearchFinished(boolean fromHistory) {
        if (results.isEmpty() && !query.equals("") && geocodersAsked < 2) {
            geocodersAsked++;
            if (geocodersAsked == 1) {
                new MyTaskGet(activity, "EasyMapActivity_Yandex").execute(yandexUrl(query, activity.getMyLocation()));
            } else {
                new MyTaskGet(activity, "EasyMapActivity_Bing").execute(bingUrl(query, activity.getMyLocation()));
            }
            return;
        }
        activity.showSearchResults(new ResultsAdapter());
    }

    /** A geocoder's answer: provider 0 is Yandex, 1 Bing; no answer counts as no address. */
    public void onSearchResponse(String response, int provider) {
        new ParseAddressesTask(this, response, provider).execute();
    }

    public void onBingError() {
        onSearchFinished(false);
    }

    void continueAfterSave() {
        activity.showSearchResults(new ResultsAdapter());
    }

    void selectResult(String name, String address, String serverId, String mapId, String lat, String lng) {
        MapPoint point = new MapPoint();
        point.setName(name);
        point.setAddress(address);
        point.setServerId(serverId);
        point.setMapId(mapId);
        point.setLatitude(lat == null ? 0 : Double.parseDouble(lat));
        point.setLongitude(lng == null ? 0 : Double.parseDouble(lng));
        point.setHistory(true);
        results.clear();
        results.add(point);
        new SaveMarkersTask(this, true).execute();
    }

    SparseArray<HashMap<String, String>> searchAddresses(String query) {
        AddressTable table = new AddressTable(activity, activity.mainDbFileName);
        SparseArray<HashMap<String, String>> rows = table.select(ADDRESS_COLUMNS,
                "name LIKE ? OR msa_address LIKE ?", new String[]{"%" + query + "%", "%" + query + "%"});
        table.closeDatabase();
        return rows;
    }

    static SparseArray<HashMap<String, String>> searchVirtualAddresses(MapActivityBase parent, String query, AddressVirtualTable table) {
        return table.select(ADDRESS_COLUMNS, "addr_search_virtual MATCH ?", new String[]{query + "*"});
    }

    SparseArray<HashMap<String, String>> searchMarkersSupportedLanguage(String query, MarkersVirtualTable table) {
        return table.select(MARKER_COLUMNS, "name MATCH ?", new String[]{query + "*"});
    }

    /** The full-text tokenizer does not split every language into words; a substring match does. */
    static SparseArray<HashMap<String, String>> searchMarkersOtherLanguage(MapActivityBase parent, String query, MarkersVirtualTable table) {
        return table.select(MARKER_COLUMNS, "name LIKE ?", new String[]{"%" + query + "%"});
    }

    static SparseArray<HashMap<String, String>> searchMarkers(MapActivityBase parent, String query, MarkersTable table) {
        return table.select(MARKER_COLUMNS, "name LIKE ?", new String[]{"%" + query + "%"});
    }

    public static String yandexUrl(String query, Location near) {
        String lat = near == null ? "" : String.valueOf(near.getLatitude());
        String lng = near == null ? "" : String.valueOf(near.getLongitude());
        return "http://geocode-maps.yandex.ru/1.x/?geocode=" + encode(query) + "&format=json&ll=" + lng + "," + lat
                + "&spn=5,5&lang=" + Locale.getDefault().getLanguage() + "&results=2";
    }

    public static String bingUrl(String query, Location near) {
        String userLocation = near == null ? "" : near.getLatitude() + "," + near.getLongitude();
        return "http://dev.virtualearth.net/REST/v1/Locations/?query=" + encode(query) + "&userLocation=" + userLocation
                + "&culture=" + Locale.getDefault().getLanguage() + "&key=YOUR_BING_MAPS_KEY_1&maxResults=2";
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The hits as rows of name and address; a tap selects the hit. */
    class ResultsAdapter extends BaseAdapter {
        final List<MapPoint> points = new ArrayList<MapPoint>(results);

        @Override
        public int getCount() {
            return points.size();
        }

        @Override
        public Object getItem(int position) {
            return points.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.search_by_address_adapter, parent, false);
            }
            MapPoint point = points.get(position);
            ((TextView) view.findViewById(R.id.search_by_address_adapter_title)).setText(point.getName());
            ((TextView) view.findViewById(R.id.search_by_address_adapter_coordinate)).setText(point.getAddress());
            view.findViewById(R.id.search_by_address_adapter_layout).setOnClickListener(new ResultClickListener(
                    MapActivityBase.this, point.getName(), point.getAddress(), point.getServerId(), point.getMapId(),
                    String.valueOf(point.getLatitude()), String.valueOf(point.getLongitude())));
            return view;
        }
    }
}
