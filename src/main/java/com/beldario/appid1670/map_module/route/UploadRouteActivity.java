/*
 * Lets the user publish the locally built route through a form with a title, a description and an
 * upload button. Pressing the button checks that this app has at least one route day and that
 * every day has a point, then that both fields are filled. Only then does it collect each day's
 * point server_ids in my_order and post them as JSON. The post runs on an AsyncTask, and its
 * outcome, like any validation failure, is reported through showMessage.
 */
package com.beldario.appid1670.map_module.route;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.FormEncodingBuilder;
import com.google.b.a.a.ak;
import com.google.gson.Gson;
import com.beldario.appid1670.R;
import com.beldario.appid1670.database.RoutePointsTable;
import com.beldario.appid1670.database.RouteTable;
import com.beldario.appid1670.helper.ColorsManager;
import com.beldario.appid1670.helper.Settings;
import com.beldario.appid1670.helper.SubActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UploadRouteActivity extends SubActivity {

    final String tag = "UploadRouteActivity";

    EditText titleInput;
    EditText descriptionInput;

    Button uploadButton;

    /**
     * Message codes passed to showMessage. onPostExecute maps postRoute's own 0 and 1 results onto
     * these rather than using them directly.
     */
    final int codeFieldsRequired = 0;
    final int codeNetworkError = 1;
    final int codeSuccess = 2;
    final int codeEmptyDays = 3;

    /**
     * Filled in onCreate; it scopes the route-day queries whenever the route table's version is
     * above 1.
     */
    String appId = "";

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        easyTracker.a(ak.a("route activity", "upload", "loads", null).a());
        Settings settings = new Settings();
        appId = settings.getAppId(this);

        View inflated = ((LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE )).inflate(R.layout.route_upload, null, false);
        // The form is inserted at index 0 of mDrawer, ahead of any child already there.
        mDrawer.addView(inflated, 0);

        TextView ruDescription = (TextView) findViewById(R.id.route_upload_ru_description);
        String lang = Locale.getDefault().getLanguage();
        // The extra description is shown only when the device language is Russian.
        if (lang.equals("ru")) {
            ruDescription.setVisibility(View.VISIBLE);
        } else {
            ruDescription.setVisibility(View.GONE);
        }

        titleInput = (EditText) findViewById(R.id.route_upload_title);
        titleInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Done on the keyboard hides it. Any other action returns false so the system
                // handles it as usual.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    View view = getCurrentFocus();
                    if (view != null) {
                        im.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    handled = true;
                }
                return handled;
            }
        });

        descriptionInput = (EditText) findViewById(R.id.route_upload_description);
        descriptionInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    View view = getCurrentFocus();
                    if (view != null) {
                        im.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
                    }
                    handled = true;
                }
                return handled;
            }
        });

        uploadButton = (Button) findViewById(R.id.route_upload);
        uploadButton.setBackgroundColor(new ColorsManager(this).getTitleColor());
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Route completeness is checked before the text fields, so an incomplete route
                // reports empty days even when the form is blank too. That message also closes the
                // screen.
                if (!hasCompleteRoutes()) {
                    showMessage(codeEmptyDays);
                    return;
                }

                if (hasEmptyFields()) {
                    showMessage(codeFieldsRequired);
                } else {


                    easyTracker.a(ak.a("route activity", "upload", "upload press = " + getPackageName(), null).a());
                    submitRoute();
                }
            }
        });
    }


    /**
     * Overridden with an empty body, so this screen sets no action bar title here.
     */
    @Override
    public void setActionBarTitle() {

    }

    // Returns 0 when the server accepted the route, 1 otherwise
    private int postRoute(String jsonObject) throws IOException {
        OkHttpClient httpClient = new OkHttpClient();
        // The whole serialized route travels as a single form field named json.
        RequestBody formBody = new FormEncodingBuilder()
                .add("json", jsonObject)
                .build();
        // The device language, such as en or ru, goes into the request path.
        String lang = Locale.getDefault().getLanguage();
        String url = "http://api.example/gid/api/saveNewRouter/lang/" + lang + "/appId/1670";
        Request request = new Request.Builder().url(url).post(formBody).build();
        // execute() blocks until a response arrives or throws IOException to the caller, so this
        // must run off the main thread, as it does from submitRoute's AsyncTask.
        Response response = httpClient.newCall(request).execute();
        response.body();
        // Any 2xx status counts as accepted; the response body is not parsed.
        if (response.isSuccessful()) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Pressing OK closes the screen for every message but the required-fields one, which leaves
     * the form to be completed. An unknown code shows an empty message.
     */
    private void showMessage(final int code) {
            String message = "";
            if (code == codeFieldsRequired) {
                message = getString(R.string.all_fields_required);
            } else if (code == codeSuccess) {
                message = getString(R.string.default_thank_you);
            } else if (code == codeNetworkError) {
                message = getString(R.string.network_error);
            } else if (code == codeEmptyDays) {
                message = getString(R.string.route_has_empty_days);
            }

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setMessage(message);

            alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,int id) {
                    if (code != codeFieldsRequired) {
                        UploadRouteActivity.this.finish();
                    }
                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
    }

    /**
     * Returns false when this app has no days at all. For example, days 4 and 7 with points only
     * on day 4 return false when day 7 is reached.
     */
    final boolean hasCompleteRoutes() {
        // every route day needs at least one point
        RouteTable routeTable = new RouteTable(this);
        SparseArray<HashMap<String, String>> daysList;
        if (routeTable.getVersion() > 1) {
            daysList = routeTable.select(
                    new String[]{"id"},
                    "app_id=?", new String[]{appId});
        } else {
            daysList = routeTable.select(new String[]{"id"});
        }

        routeTable.closeDatabase();
        if (daysList.size() > 0) {
            //look through the routes
            RoutePointsTable rpTable = new RoutePointsTable(this);
            for(int j = 0; j < daysList.size(); j++) {
                SparseArray<HashMap<String, String>> rpList = rpTable.select(
                        new String[]{"id"},
                        "map_id=?", new String[]{daysList.get(j).get("id")});
                if (rpList.size() == 0) {
                    // Closed before the early return so the point table is not left open.
                    rpTable.closeDatabase();
                    return false;
                }
            }
            rpTable.closeDatabase();
            return true;
        }
        return false;

    }

    /**
     * Only exactly empty text counts, so a field holding only spaces passes.
     */
    final boolean hasEmptyFields() {
        return  titleInput.getText().toString().equals("") ||
                descriptionInput.getText().toString().equals("");
    }

    /**
     * Reads the same day list as hasCompleteRoutes, so days go out in select order with each day's
     * points sorted by my_order. For days 1 and 2, with points a and b on day 1 and c on day 2,
     * the JSON is {"title":...,"description":...,"points":[["a","b"],["c"]]}.
     */
    final void submitRoute() {
        Map<String, Object> routeJson = new HashMap<String, Object>();
        routeJson.put("title", titleInput.getText().toString());
        routeJson.put("description", descriptionInput.getText().toString());
        // one array of point server ids per day
        ArrayList<String[]> points = new ArrayList<String[]>();


        RouteTable routeTable = new RouteTable(this);
        SparseArray<HashMap<String, String>> daysList;
        if (routeTable.getVersion() > 1) {
            daysList = routeTable.select(
                    new String[]{"id"},
                   "app_id=?", new String[]{appId});
        } else {
            daysList = routeTable.select(new String[]{"id"});
        }
        routeTable.closeDatabase();

        // need to find all server ids for all day
        RoutePointsTable rpTable = new RoutePointsTable(this);
        for(int j = 0; j < daysList.size(); j++) {
            SparseArray<HashMap<String, String>> rpList = rpTable.select(
                    new String[]{"server_id"},
                    "map_id=?", new String[]{daysList.get(j).get("id")},
                    "my_order ASC"
            );
            // Sized from the query so each day's array holds exactly its point count.
            String[] dayPoints = new String[rpList.size()];
            for(int k = 0; k < rpList.size(); k++) {
               dayPoints[k] = rpList.get(k).get("server_id");
            }
            points.add(dayPoints);
        }
        routeJson.put("points", points);
        rpTable.closeDatabase();
        // Serialized on the main thread before the task starts, so the background work only posts
        // the string.
        final String jsonData = new Gson().toJson(routeJson);
        // doInBackground makes the network call off the main thread; onPostExecute then shows the
        // dialog on the main thread.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {

                try {
                    return postRoute(jsonData);
                } catch (IOException e) {
                    // Any IOException, such as a failed connection, is reported as the
                    // network-error result 1.
                    return 1;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                // 0 means the server accepted the route; 1 covers both a non-2xx status and an
                // IOException.
                if (result == 1) {
                    showNetworkError();
                } else if (result == 0) {
                    showSuccess();
                }
            }
        }.execute();
    }

    /**
     * Both helpers go through showMessage, whose OK button then closes the screen.
     */
    final void showSuccess() {
        showMessage(codeSuccess);
    }

    final void showNetworkError() {
        showMessage(codeNetworkError);
    }
}
