/*
 * Chooses the map marker image for a point's row, using a strategy set by the type of the context
 * it was built with. Route map screens get a numbered circle from the point's my_order in
 * RoutePointsTable. Favorite map screens get a circle labeled with the name of the route that
 * holds the point. Every other screen gets a stock pin chosen by the favorite and recommended
 * flags. getMarkerBitmap turns any of these drawables into a Bitmap.
 */
package com.beldario.appid1670.map_module.marker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.SparseArray;

import com.beldario.appid1670.R;
import com.beldario.appid1670.database.RoutePointsTable;
import com.beldario.appid1670.database.RouteTable;
import com.beldario.appid1670.helper.ColorsManager;
import com.beldario.appid1670.helper.Helper;
import com.beldario.appid1670.map_module.FavoriteMapActivity;
import com.beldario.appid1670.map_module.route.FavoriteRouteMapActivity;
import com.beldario.appid1670.map_module.route.RouteMapActivity;

import java.util.HashMap;

public class MarkerIconFactory {
    final String TAG = "MarkerIconHelper";
    Context context;
    /**
     * Supplies the fill color for the drawn circle pins.
     */
    ColorsManager colorsManager;

    /**
     * Constructor
     *
     * @param context
     */
    public MarkerIconFactory(Context context) {
        this.context = context;
        this.colorsManager = new ColorsManager(context);
    }

    /**
     * Преобразует переданную картинку в Bitmap или возвращает ее если это уже
     * Bitmap
     *
     * @param drawable
     * @return
     */
    private Bitmap toBitmap(Drawable drawable) {
        Bitmap b = null;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            b = bitmapDrawable.getBitmap();
        } else {
            // Other drawables are drawn at their intrinsic size onto a new ARGB_8888 bitmap; a
            // drawable that reports no intrinsic size (-1) makes createBitmap throw.
            b = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(b);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return b;
    }

    /**
     * Получить drawable картинку из ресурсов приложения по id
     *
     * @param resourceId
     * @return
     */
    private Drawable getResourceDrawable(int resourceId) {
        return context.getResources().getDrawable(resourceId);
    }

    /**
     * Draws a filled circle in the title color with white centered text; a null text draws an
     * empty circle.
     */
    private Drawable createTextPin(String text, int width, int height) {
        if (text == null) {
            text = "";
        }
        float tempWidth, tempHeight;
        tempWidth = Helper.dipToPixels(context, width);
        // Both sides are taken from width, so the bitmap is square and the height argument does
        // not change its size.
        tempHeight = Helper.dipToPixels(context, width);
        float textBottomMargin = Helper.dipToPixels(context, 3f);

        int WIDTH = (int) (tempWidth);
        int HEIGHT = (int) tempHeight;
        Bitmap.Config conf = Bitmap.Config.ARGB_8888; // see other conf types
        Bitmap bmp = Bitmap.createBitmap(WIDTH, HEIGHT, conf); // this creates
        // a MUTABLE
        // bitmap

        Canvas canvas = new Canvas(bmp);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(colorsManager.getTitleColor());
        paint.setStyle(Paint.Style.FILL);

        // The circle is centered with a radius of half the width, so it touches all four edges.
        // Example: a 72-pixel side gives center (36, 36) and radius 36.
        canvas.drawCircle(WIDTH / 2f, WIDTH / 2f, WIDTH / 2f, paint);

        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        // The text size is 18 raw pixels, not dip, so it does not scale with density the way the
        // circle does.
        paint.setTextSize(18);
        paint.setTextAlign(Paint.Align.CENTER);

        // CENTER alignment centers the text on x, and the baseline sits a few dip below the middle
        // so the glyphs look vertically centered.
        canvas.drawText(text, WIDTH / 2f, (HEIGHT / 2f) + (int) textBottomMargin,
                paint);

        return new BitmapDrawable(context.getResources(), bmp);
    }

    /**
     * Get marker drawable for favorite/recommended markers
     *
     * @param data
     * @return
     */
    private Drawable getPinByFlags(HashMap<String, String> data) {
        // Missing or non-numeric flags count as 0. Favorite is checked first, so a row with both
        // flags set to 1 gets the favorite pin.
        Drawable d = null;

        int favorite = 0;
        int recommended = 0;

        Object favoriteValue = data.get("favorite");
        Object recommendedValue = data.get("recommended");

        if (favoriteValue != null) {
            try {
                favorite = Integer.parseInt(favoriteValue.toString());
            } catch (Exception e) {
                favorite = 0;
            }
        }
        if (recommendedValue != null) {
            try {
                recommended = Integer.parseInt(recommendedValue.toString());
            } catch (Exception e) {
                recommended = 0;
            }
        }

        if (favorite == 1) {
            d = getResourceDrawable(R.drawable.favorite_pin);

        } else if (recommended == 1) {
            d = getResourceDrawable(R.drawable.icon_map_recommended);
        } else {
            d = getResourceDrawable(R.drawable.normal_pin);
        }

        return d;
    }

    /**
     * Marker for route points
     *
     * @param data
     * @return
     */
    private Drawable getRoutePointPin(HashMap<String, String> data) {
        Drawable d = null;

        int favorite = 0;
        Object favoriteValue = data.get("favorite");
        Object serverIdObj = data.get("server_id");

        if (favoriteValue != null) {
            try {
                favorite = Integer.parseInt(favoriteValue.toString());
            } catch (Exception e) {
                favorite = 0;
            }
        }

        RoutePointsTable pointsTable = new RoutePointsTable(context);
        // The table is created first so that the select below can run even if no route point was
        // ever stored.
        pointsTable.createTableIfNotExists();

        // Finds the point's route id by server_id, then that route's name; only the first row of
        // each query is used.
        if (serverIdObj != null) {
            String where = "server_id=?";
            String[] whereArgs = { serverIdObj.toString() };
            SparseArray<HashMap<String, String>> arr = pointsTable.select(
                    new String[] { "map_id" }, where, whereArgs);
            pointsTable.closeDatabase();

            if (arr.size() > 0) {
                HashMap<String, String> pointData = arr.get(0);

                RouteTable routesTable = new RouteTable(context);
                arr = routesTable.select(new String[] { "name" }, "id=?",
                        new String[] { pointData.get("map_id") });
                routesTable.closeDatabase();

                // A point whose route is gone keeps the favorite or normal pin.
                if (arr.size() > 0) {
                    HashMap<String, String> routeData = arr.get(0);
                    String name = routeData.get("name");
                    // Example: a route named walk gives a 36-dip circle labeled WALK.
                    d = createTextPin(name.toUpperCase(), 36, 26);
                }
            }

        } else {
            // The table is closed on this branch too, because the other branch closes it right
            // after its query.
            pointsTable.closeDatabase();
        }

        if (d == null) {
            if (favorite == 1) {
                d = getResourceDrawable(R.drawable.favorite_pin);
            } else {
                d = getResourceDrawable(R.drawable.normal_pin);
            }
        }

        return d;
    }

    /**
     * Numbers the pin by the point's place in the shown route. The lookup runs only when both
     * server_id and map_id are present.
     */
    private Drawable getRouteOrderPin(HashMap<String, String> data) {
        Drawable d = null;

        int favorite = 0;
        Object favoriteValue = data.get("favorite");
        Object serverIdObj = data.get("server_id");
        Object routeIdObj = data.get("map_id");

        if (favoriteValue != null) {
            try {
                favorite = Integer.parseInt(favoriteValue.toString());
            } catch (Exception e) {
                favorite = 0;
            }
        }

        RoutePointsTable pointsTable = new RoutePointsTable(context);

        if (serverIdObj != null && routeIdObj != null) {
            String where = "server_id=? AND map_id=?";
            String[] whereArgs = { serverIdObj.toString(),
                    routeIdObj.toString() };
            SparseArray<HashMap<String, String>> arr = pointsTable.select(
                    new String[] { "my_order" }, where, whereArgs);

            if (arr.size() > 0) {
                Log.d(TAG, "My order= " + arr.get(0).get("my_order"));
                int i = 0;
                try {
                    i = Integer.parseInt(arr.get(0).get("my_order"));
                } catch (Exception e) {
                    i = 0;
                }
                // The label is my_order plus one: 0 shows 1 and 4 shows 5. A non-numeric my_order
                // is treated as 0 and shows 1.
                i += 1;
                String text = "" + i;
                d = createTextPin(text, 26, 26);

            }

        }
        // Closed once, whether or not the lookup ran.
        pointsTable.closeDatabase();

        // Without an order match the pin falls back to the favorite or normal pin; the recommended
        // flag is not considered here.
        if (d == null) {
            if (favorite == 1) {
                d = getResourceDrawable(R.drawable.favorite_pin);
            } else {
                d = getResourceDrawable(R.drawable.normal_pin);
            }
        }

        return d;
    }

    /**
     * Получить рисунок для маркера
     *
     * @param data
     * @return
     */
    public Drawable getMarkerDrawable(HashMap<String, String> data) {
        Drawable d = null;

        // The context must be the activity itself, not an application context, or every row gets a
        // flag-based pin.
        if (context instanceof RouteMapActivity) {
            d = getRouteOrderPin(data);
        } else if (context instanceof FavoriteRouteMapActivity
                || context instanceof FavoriteMapActivity) {
            d = getRoutePointPin(data);
        } else {
            d = getPinByFlags(data);
        }

        return d;
    }

    /**
     * Получить рисунок для маркер карты в виде Bitmap
     *
     * @param data
     * @return
     */
    public Bitmap getMarkerBitmap(HashMap<String, String> data) {
        // Each call builds a new drawable, and for route screens also runs database queries,
        // because nothing is cached here.
        return toBitmap(getMarkerDrawable(data));
    }
}
