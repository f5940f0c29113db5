package com.beldario.appid1670.map_module.contact_page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.b.a.a.ak;
import com.google.b.a.a.o;
import com.beldario.appid1670.R;
import com.beldario.appid1670.helper.MyPreferencesManager;
import com.beldario.appid1670.images.ImagesGridViewActivity;
import com.beldario.appid1670.images.LicenseImageView;
import com.beldario.appid1670.map_module.FavoriteHelper;
import com.beldario.appid1670.map_module.MapActivity;
import com.beldario.appid1670.map_module.MapGalleryActivity;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.HashMap;

/**
 * One place's page: picture, name, address, description and contacts, with show on map, share,
 * gallery and favourite. The place's more-info JSON adds the description and the pictures.
 */
public class ContactPage extends Fragment {
    ContactPageActivity activity;
    int position;
    o tracker;
    MyPreferencesManager preferencesManager;
    String[] picsUrls;
    String[] picsAuthors;
    String[] picsNames;
    String[] picsLicenses;
    View view;
    final ContactPage page = this;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (ContactPageActivity) activity;
        tracker = o.a(activity);
        preferencesManager = new MyPreferencesManager(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        position = getArguments().getInt("position");
        view = inflater.inflate(R.layout.contact_page_item, container, false);
        view.findViewById(R.id.contact_page_item_map).setOnClickListener(showOnMap);
        view.findViewById(R.id.contact_page_item_share).setOnClickListener(share);
        view.findViewById(R.id.contact_page_item_gallery).setOnClickListener(gallery);
        refresh();
        if (activity.fragmentData != null && activity.currentPosition == position) {
            updateData(activity.fragmentData);
        }
        return view;
    }

    /** Shows the place's data again, as the activity holds it. */
    void refresh() {
        HashMap<String, String> data = activity.pages[position].data;
        setText(R.id.contact_page_item_name, data.get("name"));
        setText(R.id.contact_page_item_address, data.get("address"));
        setText(R.id.contact_page_item_description, data.get("description"));
        setText(R.id.contact_page_item_phone, data.get("tel_ext"));
        setText(R.id.contact_page_item_website, data.get("website"));
        setText(R.id.contact_page_item_hours, data.get("opening_hours"));
        TextView favoriteButton = (TextView) view.findViewById(R.id.contact_page_item_favorite);
        FavoriteHelper favoriteHelper = new FavoriteHelper(activity);
        favoriteHelper.updateFavoriteIcon(data.get("server_id"), favoriteButton, null, null);
        favoriteHelper.bindContactFavoriteButton(favoriteButton, data, null, null);
        view.findViewById(R.id.contact_page_item_gallery).setVisibility(picsUrls == null ? View.GONE : View.VISIBLE);
    }

    private void setText(int id, String text) {
        TextView textView = (TextView) view.findViewById(id);
        textView.setText(text);
        textView.setVisibility(text == null || text.equals("") ? View.GONE : View.VISIBLE);
    }

    /** The more-info JSON: {description, pictures: [{url, author, name, license}]}. */
    void updateData(Object json) {
        if (!(json instanceof JSONObject) || view == null) {
            return;
        }
        JSONObject info = (JSONObject) json;
        if (info.get("description") != null) {
            setText(R.id.contact_page_item_description, info.get("description").toString());
        }
        if (info.get("pictures") instanceof JSONArray && !((JSONArray) info.get("pictures")).isEmpty()) {
            JSONArray pictures = (JSONArray) info.get("pictures");
            picsUrls = new String[pictures.size()];
            picsAuthors = new String[pictures.size()];
            picsNames = new String[pictures.size()];
            picsLicenses = new String[pictures.size()];
            for (int i = 0; i < pictures.size(); i++) {
                JSONObject picture = (JSONObject) pictures.get(i);
                picsUrls[i] = String.valueOf(picture.get("url"));
                picsAuthors[i] = String.valueOf(picture.get("author"));
                picsNames[i] = String.valueOf(picture.get("name"));
                picsLicenses[i] = String.valueOf(picture.get("license"));
            }
            LicenseImageView image = (LicenseImageView) view.findViewById(R.id.contact_page_item_image);
            image.setImageByUrl(picsUrls[0]);
            image.setLicenseInfo(picsAuthors[0], picsNames[0], picsLicenses[0]);
            if (picsUrls.length > 1) {
                image.setPhotoAmount(String.valueOf(picsUrls.length));
                image.findViewById(R.id.license_imageview_more_photo).setOnClickListener(grid);
            }
            view.findViewById(R.id.contact_page_item_gallery).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the page's point on the map, passing server_id, map_id as "url", and user_point.
     */
    final View.OnClickListener showOnMap = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            page.tracker.a(ak.a
                    ("contact page", "routing", "show on map press", null).a());

            Log.d("ContactPageFragment",
                    "user_point= "
                            + page.activity.pages[page.position].data
                                    .get("user_point"));

            Intent intent =
                    new Intent(page.activity, MapActivity.class);
            intent.putExtra("server_id",
                    page.activity.pages[page.position].data
                            .get("server_id"));
            intent.putExtra("url",
                    page.activity.pages[page.position].data
                            .get("map_id"));
            intent.putExtra("user_point",
                    page.activity.pages[page.position].data
                            .get("user_point"));

            int offline_map_access =
                    page.preferencesManager.loadIntPreferences("offline_map_access");
            String is_offline_map_paid =
                    page.preferencesManager.loadStringPreferences("is_offline_map_paid");

            // Offline when offline_map_access is 1 or is_offline_map_paid is "0", otherwise online.
            // The string preference must be non-null for equals.
            String map_trigger = "offline_map";

            if (offline_map_access == 1 || is_offline_map_paid.equals("0")) {

                map_trigger = "offline_map";
            } else {
                map_trigger = "online_map";

            }
            intent.putExtra("map_trigger", map_trigger);
            // Asks the map to center on the passed point.
            intent.putExtra("is_need_map_center", true);

            intent.setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);

            page.startActivity(intent);

        }
    };

    final View.OnClickListener share = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            page.tracker.a(ak.a
                    ("contact page", "share press", "share press", null).a());

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // Shares text in the form "name (latitude, longitude)", for example "Cafe (55.7, 37.6)".
            // Missing values appear as "null".
            sendIntent.putExtra(Intent.EXTRA_TEXT,
                    page.activity.pages[page.position].data.get("name")
                            + " ("
                            + page.activity.pages[page.position].data
                                    .get("latitude")
                            + ", "
                            + page.activity.pages[page.position].data
                                    .get("longitude")
                            + ")");

            sendIntent.setType("text/plain");
            // Started directly, without a chooser.
            page.activity.startActivity(sendIntent);
        }
    };

    final View.OnClickListener gallery = new PicturesListener(MapGalleryActivity.class);

    /** The "more photos" badge: all the page's pictures in a grid. */
    final View.OnClickListener grid = new PicturesListener(ImagesGridViewActivity.class);

    /** Opens a screen that shows the page's pictures. */
    class PicturesListener implements View.OnClickListener {
    	final Class<?> screen;

    	PicturesListener(Class<?> screen) {
    		this.screen = screen;
    	}

    	@Override
    	public void onClick(View v) {

    		Intent intent = new Intent(page.activity, screen);
    		// Passes the page's picture URLs, authors, names and licenses as four separate extras.
    		intent.putExtra("pics_urls", page.picsUrls);
    		intent.putExtra("pics_authors", page.picsAuthors);
    		intent.putExtra("pics_names", page.picsNames);
    		intent.putExtra("pics_licenses", page.picsLicenses);

    		page.activity.startActivity(intent);
    	}
    }
}
