/*
 * Writes and reads favorite places and keeps the screen in step with them. A place is a HashMap
 * keyed by column name. Its server_id ties a UserTable row holding the favorite to MarkersTable
 * rows, whose favorite column is set to match. The bind methods attach listeners that call
 * getFavoriteStatus, then addFavorite, updateFavorite or a confirmed removeFavorite, and
 * afterwards updateFavoriteIcon and, for map lists, updateFavoriteCircle. Each table object is
 * created per call and closed before the method returns.
 */
package com.beldario.appid1670.map_module;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.beldario.appid1670.R;
import com.beldario.appid1670.database.DbManager;
import com.beldario.appid1670.database.MarkersTable;
import com.beldario.appid1670.database.UserTable;
import com.beldario.appid1670.helper.Settings;
import com.beldario.appid1670.helper.SubActivity;

import java.util.HashMap;

import org.mapsforge.map.android.view.MapView;

public class FavoriteHelper {

    final String tag = "FavoriteHelper";
    Context context;
    /**
     * Set only when the context is a SubActivity, and the listeners check it for null before using
     * easyTracker.
     */
    SubActivity activity = null;

    public FavoriteHelper(Context context) {
        super();
        this.context = context;
        if (context instanceof SubActivity) {
            activity = (SubActivity) context;
        }
    }

    /**
     * Recounts the favorites and shows the number on circleText with its rotations. The small
     * circle slides in only when the count is 1, defaultAnimate is false and the circle is GONE.
     * At count 0, circleText is brought to the front and the small circle slides away. Other
     * counts only change the text, and a null circle limits every case to the text.
     */
    final void updateFavoriteCircle(CircleView circleText, CircleSmallView circle, boolean defaultAnimate) {

        if (circleText != null) {
            int size = countFavorites();
            circleText.setCircleTextWithAnimate("" + size);
            if (size == 1 && !defaultAnimate) {
                if (circle != null) {
                    if (circle.getVisibility() == View.GONE) {
                        circle.showCircleWithAnimate();
                    }
                }
            } else if (size == 0) {
                if (circle != null) {
                    circleText.bringToFront();
                    circle.hideCircleWithAnimate();
                }
            }
        }
    }

    /**
     * Only the positive button removes anything. The place and views go to
     * MapListDeleteConfirmListener so it can refresh them afterwards.
     */
    void showDeleteConfirmation(HashMap<String, String> place, View button, CircleView circleText, CircleSmallView circle, boolean defaultAnimate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.default_are_you_sure));
        builder.setPositiveButton(context.getString(R.string.default_ok), new MapListDeleteConfirmListener(this, place, button, circleText, circle, defaultAnimate));
        builder.setNegativeButton(context.getString(R.string.default_cancel), new MapListDeleteCancelListener(this));
        builder.show();
    }

    /**
     * Copies the favorite state into every MarkersTable row with this server_id, using the
     * database file named by Settings. An id with no marker row updates nothing.
     */
    private void setFavoriteFlag(String server_id, int status) {
        ContentValues cv = new ContentValues();
        cv.put("favorite", status);
        MarkersTable markers = new MarkersTable(context, new Settings().getDbFileName(context));
        markers.update(cv, "server_id=?", new String[]{server_id});
        markers.closeDatabase();
    }

    /**
     * The UserTable row is deleted outright, while the marker rows only have their flag set to 0.
     */
    void removeFavorite(HashMap<String, String> place) {
        String server_id = place.get("server_id");
        UserTable user = new UserTable(context);
        user.delete("server_id=?", new String[]{server_id});
        user.closeDatabase();
        setFavoriteFlag(server_id, 0);
    }

    /**
     * The whole place map becomes the new row, with favorite forced to 1. The listed detail
     * columns are dropped before the insert, so they are not stored in UserTable.
     */
    final void addFavorite(HashMap<String, String> place) {
        String server_id = place.get("server_id");
        ContentValues cv = DbManager.toContentValues(place);
        cv.put("favorite", 1);

        cv.remove("tel_ext");
        cv.remove("website");
        cv.remove("email");
        cv.remove("opening_hours");

        cv.remove("descriptionUrl");
        cv.remove("descriptionAuthor");
        cv.remove("ratingPlus");
        cv.remove("ratingMinus");
        cv.remove("description");

        UserTable user = new UserTable(context);
        user.insert(cv);
        user.closeDatabase();
        setFavoriteFlag(server_id, 1);
    }

    /**
     * Only favorite = 1 is written to the existing UserTable row, and the marker flag is set as
     * well. Other fields of the place are not written.
     */
    final void updateFavorite(HashMap<String, String> place) {
        String server_id = place.get("server_id");
        ContentValues cv = new ContentValues();
        cv.put("favorite", 1);

        cv.remove("tel_ext");
        cv.remove("website");
        cv.remove("email");
        cv.remove("opening_hours");

        cv.remove("descriptionUrl");
        cv.remove("descriptionAuthor");
        cv.remove("ratingPlus");
        cv.remove("ratingMinus");

        UserTable user = new UserTable(context);
        user.update(cv, "server_id=?", new String[]{server_id});
        user.closeDatabase();
        setFavoriteFlag(server_id, 1);
    }

    /**
     * Counts the UserTable rows whose favorite column equals "1" by taking the size of the
     * selected results.
     */
    protected int countFavorites() {
        UserTable users = new UserTable(context);
        users.createTableIfNotExists();
        String[] columns = {"id"};
        String[] selectionArgs = {"1"};
        SparseArray<HashMap<String, String>> results = users.select(columns, "favorite=?", selectionArgs);

        int rows = results.size();
        users.closeDatabase();
        return rows;
    }

    /**
     * @return 0 if the place is a favorite, 1 if it is stored but not a favorite,
     * 2 if it is not stored yet
     */
    public int getFavoriteStatus(String server_id) {

        // Stays 2 unless the table exists and a row for server_id is found.
        int status = 2;
        UserTable user = new UserTable(context);
        // Created first, as for the count, so a first use finds the place not stored yet.
        user.createTableIfNotExists();
        if (user.isTableExists()) {
            String[] columns = {"favorite"};
            String[] selectionArgs = {server_id};
            Log.d(tag, "server_id= " + server_id);

            SparseArray<HashMap<String, String>> results = user.select(columns, "server_id=?", selectionArgs);
            user.closeDatabase();
            if (results.size() > 0) {
                // Reads the result stored under key 0. Its favorite text must equal "1" exactly to
                // give status 0, so any other value, such as "0", gives 1.
                String favoriteState = results.get(0).get("favorite");
                if (favoriteState.equals("1")) {
                    status = 0;
                } else {
                    status = 1;
                }
            } else {
                status = 2;
            }
        }
        user.closeDatabase();
        return status;
    }

    /**
     * directionButton and googleMap are not used by the click itself. They are passed on so
     * updateFavoriteIcon can redraw the right map.
     */
    public void bindContactFavoriteButton(View favoriteButton, HashMap<String, String> place, View directionButton, GoogleMap googleMap) {
        final String server_id = place.get("server_id");
        favoriteButton.setOnClickListener(new ContactFavoriteClickListener(this, server_id, place, directionButton, googleMap));
    }

    /**
     * The ImageView is both the click target and the star that gets refreshed.
     */
    public void bindMapListFavoriteButton(ImageView favoriteButton, HashMap<String, String> place, CircleView circleText, CircleSmallView circle, boolean defaultAnimate) {
        final String server_id = place.get("server_id");
        favoriteButton.setOnClickListener(new MapListFavoriteClickListener(this, server_id, place, favoriteButton, circleText, circle, defaultAnimate));
    }

    public void updateFavoriteIcon(String server_id, View favoriteButton, View directionButton, GoogleMap googleMap) {
        // A MapView as directionButton selects the offline fragment, or else a non-null googleMap
        // selects the online one. With neither, as from the map list, no map is redrawn. Both
        // branches cast context to BaseMapActivity.
        if (directionButton instanceof MapView) {
            ((BaseMapActivity) context).offlineMapFragment.resetMapView();
            ((BaseMapActivity) context).offlineMapFragment.refreshSelectedIcon();
            ((BaseMapActivity) context).offlineMapFragment.reloadMap();
        } else if (googleMap != null) {
            Log.d(tag, "googleMap!=null");
            ((BaseMapActivity) context).onlineMapFragment.resetMapView();
            ((BaseMapActivity) context).onlineMapFragment.refreshSelectedIcon();
            ((BaseMapActivity) context).onlineMapFragment.reloadMap();
        }

        // Read again after the write, so the button shows what the tables hold now.
        int status = getFavoriteStatus(server_id);
        ImageView imageView = null;
        TextView textView = null;

        // A TextView gets a label and an ImageView gets a star drawable. A view of neither type is
        // left unchanged.
        if (favoriteButton instanceof ImageView) {
            imageView = (ImageView) favoriteButton;
        }
        if (favoriteButton instanceof TextView) {
            textView = (TextView) favoriteButton;
        }

        if (status == 0) {
            if (textView != null) textView.setText(context.getResources().getString(R.string.contact_page_in_favorite));
            else if (imageView != null) {
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_star_grey600_24dp));
            }
        } else {
            // Statuses 1 and 2 both show the not-favorite look.
            if (textView != null) textView.setText(context.getResources().getString(R.string.contact_page_to_favorite_button));
            else if (imageView != null) {
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_star_outline_grey600_24dp));
            }
        }
    }
}
