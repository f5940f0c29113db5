/*
 * Shows one route's saved points on a map and in a list, lets the user add points to it, and
 * displays the route's total distance with estimated car and walking times. Route points live in
 * RoutePointsTable, selected by map_id equal to mapUrl and sorted by my_order. New points come
 * back from a favorites or attractions picker started with request code 464. They are copied from
 * the markers or user table into that table, tagged with the launching intent's url extra and the
 * next order number. Each insert triggers calculateDistances, which registers distanceReceiver and
 * starts CalcRouteService; the completion broadcast refreshes the list, header totals and map
 * route.
 */
package com.beldario.appid1670.map_module.route;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.b.a.a.ak;
import com.beldario.appid1670.R;
import com.beldario.appid1670.database.MapList;
import com.beldario.appid1670.database.DbManager;
import com.beldario.appid1670.database.MarkersTable;
import com.beldario.appid1670.database.RoutePointsTable;
import com.beldario.appid1670.database.UserTable;
import com.beldario.appid1670.database.VersionTable;
import com.beldario.appid1670.helper.IntentChooser;
import com.beldario.appid1670.helper.MyPreferencesManager;
import com.beldario.appid1670.helper.TipRightCornerActivity;
import com.beldario.appid1670.map_module.BaseMapActivity;
import com.beldario.appid1670.map_module.CircleSmallView;
import com.beldario.appid1670.map_module.CircleView;

import java.text.DecimalFormat;
import java.util.HashMap;

public class RouteMapActivity extends BaseMapActivity
{
  final String tag = "RouteMapActivity";
  public final String routeLabel = "Route";
  ProgressDialog progressDialog;
  RouteItemsAdapter adapter;
  BroadcastReceiver distanceReceiver, orderReceiver;
  TextView distanceText;
  TextView carTimeText;
  TextView footTimeText;
  /**
   * Kept so the single-choice click handler can close the dialog it belongs to; reassigned each
   * time showSourceDialog runs.
   */
  AlertDialog sourceDialog = null;

  public RouteMapActivity()
  {
    // Sets the base class's mapType field as soon as the activity is constructed, before any
    // lifecycle call.
    mapType = "Route";
  }

  /**
   * Returns true when at least one user-table row has favorite set to 1; the table is closed
   * before returning.
   */
  private boolean hasFavorites()
  {
    UserTable userTable = new UserTable(this);
    SparseArray<HashMap<String,String>> items = userTable.select(new String[]{"id"}, "favorite=?", new String[]{"1"});
    userTable.closeDatabase();
    return (items.size() > 0);
  }

  /**
   * With no favorites, shows a dialog whose negative button jumps to an attractions map instead of
   * opening an empty picker. Otherwise it opens the favorites picker.
   */
  final void addFromFavorites()
  {
    if(!hasFavorites())
    {
      easyTracker.a(ak.a("route activity", "add",  "add from favorites, action bar press, no points in favorites", null).a());
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(getString(R.string.add_at_least_one_point_to_favorites));
      builder.setPositiveButton(getString(R.string.default_ok), new  DialogInterface.OnClickListener()
      {
        public void  onClick(DialogInterface dialog, int which)
        {
          easyTracker.a(ak.a("route activity", "add", "add from favorites, action bar press, no points in favorites, ok pressed", null).a());
        }
      });
      builder.setNegativeButton(getString(R.string.go_to_attractions), new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          // Only maps with type_id 4 are looked up, and only the first one found is opened; if
          // none exist the button just closes the dialog.
          MapList mapList = new MapList(RouteMapActivity.this, mainDbFileName);
          SparseArray<HashMap<String,String>> items = mapList.select(new String[]{"map_id", "map_name"}, "type_id=?", new String[]{"4"});
          mapList.closeDatabase();

          if (items.size() > 0)
          {
            easyTracker.a(ak.a("route activity", "add", "add from favorites, action bar press, no points in favorites, go to attractions", null).a());
            new IntentChooser(RouteMapActivity.this, "map", items.get(0).get("map_id"), items.get(0).get("map_name"));
          }
        }
      });
      builder.show();
    }
    else
    {
      easyTracker.a(ak.a("route activity", "add", "add from favorites, action bar press", null).a());
      Intent intent = new Intent(this, FavoriteRouteMapActivity.class);
      // The picker is told to use the offline map when offline access is granted and the online
      // map otherwise.
      String mapTrigger = offlineAccessGranted ? "offline_map" : "online_map";
      intent.putExtra("map_trigger", mapTrigger);
      // Uses the same request code as addFromAttractions, so onActivityResult handles a point
      // picked from either source the same way.
      startActivityForResult(intent, 464);
    }
  }

  /**
   * Returns one more than the highest my_order among this route's points, or 0 when the route has
   * none. Example: stored orders 0, 2 and 5 give 6.
   */
  private int getNextOrder()
  {
    RoutePointsTable table = new RoutePointsTable(this);
    SparseArray<HashMap<String, String>> items = table.select(new String[]{"my_order"}, "map_id=?", new String[]{mapUrl});
    table.closeDatabase();
    int order = 0;
    if (items.size() != 0)
    {
      int maxOrder = 0;
      for (int i = 0; i < items.size(); i++)
      {
        HashMap<String, String> item = items.get(i);
        int myOrder = 0;
        try
        {
          // A missing or unparsable order counts as 0, so it never raises the maximum.
          myOrder = Integer.parseInt(item.get("my_order"));
        }
        catch (Exception exc)
        {}
        if (myOrder > maxOrder)
        {
          maxOrder = myOrder;
        }
      }
      order = maxOrder + 1;
    }
    return order;
  }

  private void startCalcService()
  {
    // With no mapUrl the service is not started, so no distance calculation runs.
    if (mapUrl != null)
    {
      Intent intent = new Intent(this, CalcRouteService.class);
      intent.putExtra("mapId", mapUrl);
      startService(intent);
    }
  }
  private void showTipIfNeeded()
  {
    MyPreferencesManager mpm = new MyPreferencesManager(this);
    // The add-point tip opens on every create while this stored value is still 0.
    int tipAddPointShown = mpm.loadIntPreferences("tip_routes_key_add_point");
    if (tipAddPointShown == 0)
    {
      Intent intent = new Intent(this, TipRightCornerActivity.class);
      intent.putExtra("tip_key", TipRightCornerActivity.ADD_POINT_FROM_FAVORITE);
      startActivity(intent);
    }
  }

  final void addFromAttractions(String typeId, String attractionsLabel)
  {
    easyTracker.a(ak.a("route activity", "add", "add from attractions, action bar press", null).a());
    Intent intent = new Intent(this, AttractionsRouteMapActivity.class);
    // A stored map_trigger preference takes precedence; only when it is empty does the choice fall
    // back to offline or online access.
    String mapTrigger = myPreferencesManager.loadStringPreferences("map_trigger_for_add_point_to_route");
    if(mapTrigger.equals(""))
    {
      mapTrigger = offlineAccessGranted ? "offline_map" : "online_map";
      intent.putExtra("map_trigger", mapTrigger);
    }
    else
    {
      intent.putExtra("map_trigger", mapTrigger);
    }
    intent.putExtra("type_id", typeId);
    intent.putExtra("title", attractionsLabel);
    startActivityForResult(intent, 464);
  }

  /**
   * Sums the distance column of every point on this route and returns it as a string in kilometres
   * with at most two decimals.
   */
  public String getRouteDistance()
  {
    RoutePointsTable table = new RoutePointsTable(this);
    if (table.isTableExists())
    {
      SparseArray<HashMap<String, String>> items = table.select(new String[]{"id", "distance"}, "map_id=?", new String[]{mapUrl});
      table.closeDatabase();
      if (items != null)
      {
        Double allDistance = 0.0;
        for (int i = 0; i < items.size(); i++)
        {
          HashMap<String, String> item = items.get(i);
          try
          {
            allDistance += Double.parseDouble(item.get("distance"));
          }
          catch (Exception e)
          {
            // a point without a valid distance adds nothing
            continue;
          }
        }
        // DecimalFormat follows the default locale, so the separator may be a comma.
        // showDistanceAndTimes relies on that when it parses this string back.
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        // Example: stored distances 1200 and 2300 sum to 3500, which becomes 3.5 and is formatted
        // as "3.5". A sum of 0 formats as "0".
        allDistance = allDistance / 1000;
        return decimalFormat.format(allDistance);
      }
    }
    // Reached when the route table is missing or the select returned null. onCreate treats "0" as
    // "no distances yet" and starts a calculation.
    table.closeDatabase();
    return "0";
  }

  @Override
  protected BaseAdapter getListAdapter()
  {
    return adapter;
  }

  @Override
  protected void handleLocation(Location location, CircleView circleView, CircleSmallView circleSmallView)
  {
    // The location and circle arguments are not used. The list is only built when the route
    // already has points; otherwise adapter stays null.
    if (mapPoints != null && mapPoints.size() > 0)
    {
      adapter = new RouteItemsAdapter(this, mapPoints);
      if (listView != null)
      {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View header = inflater.inflate(R.layout.route_listview_header, null, false);
        distanceText = (TextView) header.findViewById(R.id.route_listview_header_distance);
        carTimeText = (TextView) header.findViewById(R.id.route_listview_header_car);
        footTimeText = (TextView) header.findViewById(R.id.route_listview_header_foot);
        // Fills the header's total distance and times as soon as its text views exist, before the
        // header is attached to the list.
        showDistanceAndTimes();
        listView.addHeaderView(header);
        hideMapButtons();
        placeMapButton(1);
        listView.setAdapter(adapter);
      }
    }
  }

  @Override
  protected void bindMarkerView(HashMap<String, String> item, View v, GoogleMap map)
  {
    if (infoWindowHelper != null)
    {
      // Marker info windows get the whole route point list, not just the tapped item.
      infoWindowHelper.showRouteDay(item, v, map, mapPoints);
    }
  }

  @Override
  protected void refreshData()
  {
    if (infoWindowHelper != null)
    {
      // Refreshing here only hides an open info window; the point data is reloaded elsewhere.
      infoWindowHelper.hide();
    }
  }

  @Override
  protected SparseArray<HashMap<String, String>> getMapPoints()
  {
    RoutePointsTable table = new RoutePointsTable(this);
    // If the table does not exist, mapPoints keeps whatever it held before and is still returned.
    if (table.isTableExists())
    {
      // Ordering by my_order ascending makes the list and map follow the route order set by
      // getNextOrder.
      mapPoints = table.select(RoutePointsTable.allRoutePointColumns, "map_id=?", new String[]{mapUrl}, null, null, "my_order ASC", null);
    }
    table.closeDatabase();
    if (listFragment != null)
    {
      listFragment.updateTipLayout();
    }
    return mapPoints;
  }

  public void showSourceDialog()
  {
    // Both map types offered as sources; the same array is passed as the two selection arguments.
    final String[] typeIds = {"4", "3"};
    MapList mapList = new MapList(this, mainDbFileName);
    final SparseArray<HashMap<String,String>> maps = mapList.select(new String[]{"map_name", "type_id"}, "type_id=? OR type_id=?", typeIds);
    mapList.closeDatabase();
      // Slot 0 is the favorites entry and each map follows it. Example: three maps give four
      // entries, with map k at index k+1.
      final String[] attractions = new String[maps.size() + 1];
      for (int i = 0; i < attractions.length; i++)
      {
        if (i == 0)
        {
          attractions[0] = getString(R.string.default_favorite);
        }
        else
        {
          attractions[i] = maps.get(i - 1).get("map_name");
        }
      }
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(getString(R.string.default_source));
      builder.setSingleChoiceItems(attractions, -1, new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int item)
        {
          // A single-choice list does not close its dialog on a click, so the stored dialog is
          // dismissed before the chosen picker opens.
          if (sourceDialog != null)
          {
            sourceDialog.dismiss();
          }
          if (item == 0)
          {
            addFromFavorites();
          }
          else
          {
            // The list index is shifted by one to skip the favorites entry, both for the chosen
            // map's type id and the label.
            addFromAttractions(maps.get(item - 1).get("type_id"), attractions[item]);
          }
        }
      });
      sourceDialog = builder.show();
}

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent)
  {
    super.onActivityResult(requestCode, resultCode, intent);
    Log.d(tag, "onActivityResult(" + requestCode + "," + resultCode + "," + intent);
    // Ignores cancelled pickers and results for any other request code, so the intent below is
    // non-null only on this path.
    if (requestCode != 464 || resultCode != RESULT_OK)
    {
      return;
    }
    String serverId = intent.getStringExtra("search_server_id");
    easyTracker.a(ak.a("route activity", "route item list",  "add point success, serverId=" + serverId + ", mapId=" + mapUrl + " for " + getString(R.string.app_name), null).a());

    VersionTable versionTable = new VersionTable(this, mainDbFileName);
    int sqliteVersion = 0;
    if (versionTable.isTableExists())
    {
      SparseArray<HashMap<String, String>> items = versionTable.select(new String[]{"sqlite"});
      if (items != null)
      {
        if (items.size() != 0)
        {
          // The sqlite value from the main database's version table decides whether points can be
          // copied; with no row it stays 0.
          sqliteVersion = Integer.valueOf(items.get(0).get("sqlite"));
        }
      }
    }
    versionTable.closeDatabase();
    // At version 1 or below, the picked point is not added to the route.
    if (sqliteVersion <= 1)
    {
      return;
    }
    // These columns are copied from the marker row into the new route point.
    String[] markerColumns = new String[]{"latitude", "longitude", "name", "icon_url", "server_id", "more_info_url", "favorite", "map_id", "author", "gallery_author", "gallery", "user_point", "address", "description", "tel_ext", "website", "email", "opening_hours", "descriptionAuthor", "descriptionUrl", "ratingPlus", "ratingMinus"};
    MarkersTable markersTable = new MarkersTable(this, mainDbFileName);
    SparseArray<HashMap<String, String>> markerItems = markersTable.select(markerColumns, "server_id=?", new String[]{serverId});
    markersTable.closeDatabase();
    // The picked server id is looked up among markers first; only when no marker matches is the
    // user's own points table tried.
    if (markerItems != null && markerItems.size() > 0)
    {
        ContentValues listItemValues = DbManager.toContentValues(markerItems.get(0));
        Intent intentIn = getIntent();
        if (intentIn != null)
        {
          // The new point's map_id comes from the launching intent's url extra, and route_id is
          // set to the same value.
          if (intentIn.getStringExtra("url") != null)
          {
            listItemValues.put("map_id", intentIn.getStringExtra("url"));
            listItemValues.put("route_id", listItemValues.getAsString("map_id"));
            // getNextOrder appends the point after the current last one. Example: orders 0 and 1
            // put it at 2.
            listItemValues.put("my_order", getNextOrder());
            RoutePointsTable table = new RoutePointsTable(this);
            table.insert(listItemValues);
            table.closeDatabase();
            // When no list exists yet (the route was empty), loading points and running
            // handleLocation builds the adapter and header.
            if (adapter != null)
            {
              adapter.refresh();
            }
            else
            {
              getMapPoints();
              handleLocation(locationProvider.getLocation(), null, null);
            }
            // Distances are recalculated after each insert so the totals include the new point.
            calculateDistances();
          }
        }
    }
    else
    {
        UserTable userTable = new UserTable(this);
        // User tables below version 1 are not searched, and the point is not added.
        if (userTable.getVersion() < 1)
        {
          userTable.closeDatabase();
          return;
        }
        SparseArray<HashMap<String, String>> userItems = userTable.select(UserTable.allUserColumns, "server_id=?", new String[]{serverId});
        userTable.closeDatabase();
        if (userItems != null)
        {
          if (userItems.size() > 0)
          {
            ContentValues listItemValues = DbManager.toContentValues(userItems.get(0));
            // The route point gets its own id.
            listItemValues.remove("id");
            Intent intentIn = getIntent();
            if (intentIn != null)
            {
              if (intentIn.getStringExtra("url") != null)
              {
                listItemValues.put("map_id", intentIn.getStringExtra("url"));
                listItemValues.put("route_id", listItemValues.getAsString("map_id"));
                listItemValues.put("my_order", getNextOrder());
                RoutePointsTable table = new RoutePointsTable(this);
                table.insert(listItemValues);
                table.closeDatabase();
                if (adapter != null)
                {
                  adapter.refresh();
                }
                else
                {
                  getMapPoints();
                  handleLocation(locationProvider.getLocation(), null, null);
                }
                calculateDistances();
              }
            }
          }
        }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    showTipIfNeeded();
    // On either the order-complete or the order-error broadcast, the receiver unregisters itself
    // and dismisses progressDialog; only completion refreshes the list and recalculates distances.
    orderReceiver = new BroadcastReceiver()
    {
      @Override
      public void onReceive(Context context, Intent intent)
      {
        String action = intent.getAction();
        if (action.equals("com.beldario.CALC_MARKERS_ORDER_COMPLETE"))
        {
          Log.d(tag, "Закончили расчет порядка обхода точек");
          if (adapter != null)
          {
            adapter.refresh();
            calculateDistances();
          }
          if (orderReceiver != null)
          {
            unregisterReceiver(orderReceiver);
          }
          progressDialog.dismiss();
        }
        if (action.equals("com.beldario.CALC_MARKERS_ORDER_ERROR"))
        {
          if (orderReceiver != null)
          {
            unregisterReceiver(orderReceiver);
          }
          progressDialog.dismiss();
        }
      }
    };
    // Unregisters itself after one completion. calculateDistances registers it again for each new
    // calculation.
    distanceReceiver = new BroadcastReceiver()
    {
      @Override
      public void onReceive(Context context, Intent intent)
      {
        String action = intent.getAction();
        if (action.equals("com.beldario.CALC_DISTANCE_BTW_MARKERS_COMPLETE"))
        {
          Log.d(tag, "Закончили расчет расстояния между точками");
          if (adapter != null)
          {
            adapter.refresh();
            showDistanceAndTimes();
          }
          if (offlineMapFragment != null)
          {
            // Both map fragments are told to redraw or relabel the route once new distances are
            // stored.
            offlineMapFragment.updateRoute();
          }
          if (onlineMapFragment != null)
          {
            onlineMapFragment.showRouteDistance();
          }
          if (distanceReceiver != null)
          {
            unregisterReceiver(distanceReceiver);
          }
        }
      }
    };
    // A route whose total formats as "0", meaning nothing calculated yet or a sum that rounds to
    // zero, gets a distance calculation at startup.
    String allDistance = getRouteDistance();
    Log.d(tag, "allDistance= " + allDistance);
    if (allDistance.equals("0"))
    {
      Log.d(tag, "Начали расчет расстояния");
      calculateDistances();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.route_items, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
      case  R.id.route_add:
      {
        // The add action first asks which source to pick a point from.
        showSourceDialog();
        return true;
      }
      default:
      {
        return super.onOptionsItemSelected(item);
      }
    }
  }
  @Override
  public void onResume()
  {
    super.onResume();
    Log.d(tag, "onResume");
  }

  @Override
  public void setActionBarTitle()
  {
    // The default routes title is used only when the launching intent carries no title extra.
    if (getIntent().getStringExtra("title") == null)
    {
      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null)
      {
        actionBar.setTitle(getString(R.string.routes));
      }
    }
  }

  /**
   * The receiver is registered before the service starts so the completion broadcast is not
   * missed. Each call registers the receiver again; it unregisters itself on completion.
   */
  public void calculateDistances()
  {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.beldario.CALC_DISTANCE_BTW_MARKERS_COMPLETE");
    registerReceiver(distanceReceiver, intentFilter);
    startCalcService();
  }

  protected void showDistanceAndTimes()
  {
    String allDistance = getRouteDistance();
    if(distanceText != null)
    {
      distanceText.setText(allDistance + " km.");
    }
    double distanceKm = 0;
    try
    {
      // A comma decimal separator from getRouteDistance is turned into a dot before parsing; a
      // parse failure leaves 0.
      distanceKm = Double.parseDouble(allDistance.replace(",", "."));
    }
    catch (Exception ex)
    {
    }

    String driveCarTime = "-:--", walkFootTime = "-:--";
    // A zero or unparsable distance keeps the "-:--" placeholders. Example: 10 km gives 15 minutes
    // by car at 40 km/h, shown as "0:15", and 120 minutes on foot at 5 km/h, shown as "2:00".
    if(distanceKm != 0)
    {
      double speed = 40;//km per hour
      double minutes = distanceKm / speed * 60;
      // Fractional minutes are truncated, and hours are not capped. Example: 90.9 minutes becomes
      // "1:30".
      driveCarTime = String.format("%d:%02d", (int) minutes / 60, (int) minutes % 60);
      speed = 5;//km per hour
      minutes = distanceKm / speed * 60;
      walkFootTime = String.format("%d:%02d", (int) minutes / 60, (int) minutes % 60);
    }
    if(carTimeText != null)
    {
      carTimeText.setText(driveCarTime);
    }
    if(footTimeText != null)
    {
      footTimeText.setText(walkFootTime);
    }
  }
}
