/*
 * Computes walking distances between consecutive points of one route and writes them back to the
 * route points table. onHandleIntent reads the points of the "mapId" extra in my_order and calls
 * computeDistance for each pair. On first use, computeDistance loads the offline GraphHopper graph
 * through loadGraph and keeps it in the graphHopper field for the rest of the run. After the
 * updates, the graph is closed and a completion broadcast is sent, so listeners know the stored
 * distances are ready. As an IntentService, it handles requests one at a time on a worker thread.
 */
package com.beldario.appid1670.map_module.route;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;

import com.graphhopper.GHRequest;
import com.graphhopper.GHResponse;
import com.graphhopper.GraphHopper;
import com.beldario.appid1670.database.RoutePointsTable;
import com.beldario.appid1670.helper.MyPreferencesManager;

import java.io.File;
import java.util.HashMap;

/**
 * Сервис для вычисления расстояния между точками маршрута
 */
public class CalcRouteService extends IntentService {
    /**
     * Null between runs; set by loadGraph and shared by every computeDistance call of one
     * onHandleIntent run.
     */
    GraphHopper graphHopper;
    final String logTag = "CalcRouteService";
    // Режим перемещения по маршруту
    final String travelMode = "Foot";

    public CalcRouteService() {
        super("CalcRouteService");
    }

    /**
     * Рассчет расстояния между точками
     */
    private String computeDistance(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude) {
        // Starts empty, so a routing failure below also yields "", the same value a failed graph
        // load returns; the caller stores it unchanged in the distance column.
        String distance = "";
        if (graphHopper == null) {
            try {
                loadGraph();
            } catch (Exception e) {
                // Если не получилось подключить карту, возвращаем пустую строку
                Log.d(logTag, "Неудалось подключить карту");
                return "";
            }
        }


        Log.d(logTag, "fromLat= " + fromLatitude);
        Log.d(logTag, "fromLon= " + fromLongitude);
        Log.d(logTag, "toLat= " + toLatitude);
        Log.d(logTag, "toLon= " + toLongitude);
        try {
            GHRequest req = new GHRequest(fromLatitude, fromLongitude, toLatitude, toLongitude).
                    // Алгоритм поиска пути
                            setAlgorithm("dijkstrabi").
                    // Не нужны инструкции по маршруту для точки. Отключаем их
                            putHint("instructions", false
                    ).
                            putHint("douglas.minprecision", 1
                    );

            GHResponse response = graphHopper.route(req);
            // The route length becomes a decimal string, e.g. 1234.5 becomes "1234.5"; this text
            // is what reaches the database.
            distance = String.valueOf(response.getDistance());
        } catch (Exception e) {
            Log.d(logTag, "Ошибка при прокладке маршрута");
        }
        return distance;
    }

    /**
     * Загрузка файла карты
     */
    private void loadGraph() {
        // Определяем название активной карты
        MyPreferencesManager myPreferencesManager = new MyPreferencesManager(this);
        String offline_map_name = myPreferencesManager.loadStringPreferences("offline_map_name");
        // "city.zip" becomes "city". A missing preference throws here, and computeDistance
        // catches that and returns "".
        offline_map_name = offline_map_name.replace(".zip", "");

        // Подключаем файл для вычисления расстояния
        graphHopper = new GraphHopper()
                .forMobile();
        graphHopper.setCHShortcuts("fastest");

        File map;
        // Для автомобильного режима другой файл
        if (travelMode.equals("car")) {
            Log.d(logTag, "Auto");
            File areaFolder = new File(Environment.getExternalStorageDirectory(), "/mobotex/");
            map = new File(areaFolder, offline_map_name);
        } else {
            Log.d(logTag, "Foot");
            File areaFolder = new File(Environment.getExternalStorageDirectory(), "/mobotex/" + offline_map_name + "-gh/");
            map = new File(areaFolder, offline_map_name);
        }

        // A failure here propagates to computeDistance, which catches it and returns "".
        graphHopper.load(map.getAbsolutePath());
        Log.d(logTag, "found graph " + graphHopper.getGraph().toString() + ", nodes:" + graphHopper.getGraph().getNodes());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(logTag, "Начинаем расчет расстояния");
        // Without a "mapId" extra, nothing is read, updated or broadcast.
        String mapId = intent.getStringExtra("mapId");
        if (mapId != null) {
            RoutePointsTable routePointsTable = new RoutePointsTable(this);
            SparseArray<HashMap<String, String>> routeList = routePointsTable.select(
                    new String[]{
                            "name",
                            "id",
                            "latitude",
                            "longitude"
                    },
                    "map_id=?",
                    new String[]{mapId},
                    "my_order ASC"
            );

            // Reads keys 0 to size-1 of routeList. Each point gets the length to the next point,
            // and the last point gets the length back to the first. Example with A, B, C: A stores
            // A→B, B stores B→C and C stores C→A.
            for (int i = 0; i < routeList.size(); i++) {
                HashMap<String, String> currentPoint = routeList.get(i);
                HashMap<String, String> nextPoint;
                // Последняя точка объединяется с первой, чтобы образовать замкнутый маршрут
                if (i + 1 < routeList.size()) {
                    nextPoint = routeList.get(i + 1);
                } else {
                    nextPoint = routeList.get(0);
                }

                // Получаем координаты текущей точки
                Double fromLatitude = Double.valueOf(currentPoint.get("latitude"));
                Double fromLongitude = Double.valueOf(currentPoint.get("longitude"));

                // Получаем координаты следующей точки
                Double toLatitude = Double.valueOf(nextPoint.get("latitude"));
                Double toLongitude = Double.valueOf(nextPoint.get("longitude"));

                // Рассчитываем расстояние
                String distance = computeDistance(
                        fromLatitude,
                        fromLongitude,
                        toLatitude,
                        toLongitude
                );
                // Обновляем данные точки
                ContentValues contentValues = new ContentValues();
                contentValues.put("distance", distance);

                Log.d(logTag, "От " + currentPoint.get("name"));
                Log.d(logTag, "до " + nextPoint.get("name"));
                Log.d(logTag, "расстояние равно= " + distance);
                // Each update is keyed by the point's own id, so rows of other maps keep their
                // values.
                routePointsTable.update(
                        contentValues,
                        "id=?",
                        new String[]{currentPoint.get("id")}
                );
            }

            // Последней точке маршрута присваиваем нулевое расстояние
            if (routeList.size() > 0) {
                // This runs after the loop, so the C→A value just written for the last point is
                // replaced by 0. An empty route skips both the loop and this step and never loads
                // the graph.
                HashMap<String, String> lastPoint = routeList.get(routeList.size() - 1);
                ContentValues contentValues = new ContentValues();
                contentValues.put("distance", 0);
                routePointsTable.update(
                        contentValues,
                        "id=?",
                        new String[]{lastPoint.get("id")}
                );
            }
            routePointsTable.closeDatabase();
            // The graph is released; the next run loads it again.
            if (graphHopper != null) {
                // Closing and nulling the field makes the next request load the graph file again.
                graphHopper.close();
                graphHopper = null;
            }

            // Рассылаем broad cast сигнал о том, что расчет завершен
            Intent calcDistanceComplete = new Intent("com.beldario.CALC_DISTANCE_BTW_MARKERS_COMPLETE");
            // The broadcast is sent even for an empty route, as long as mapId was given.
            sendBroadcast(calcDistanceComplete);
        }
    }
}
