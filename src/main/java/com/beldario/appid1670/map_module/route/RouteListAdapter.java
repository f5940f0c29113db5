/*
 * Binds each route to a row with its name, point count, total distance in kilometres and estimated
 * travel times by car and on foot. For each row, getView queries the route points table for points
 * whose map_id equals the route's id and sums their distances. It then passes the formatted total
 * to updateTimes, which writes into the car and foot time views that getView has just looked up.
 */
package com.beldario.appid1670.map_module.route;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid1670.R;
import com.beldario.appid1670.database.RoutePointsTable;

import java.text.DecimalFormat;
import java.util.HashMap;

public class RouteListAdapter extends BaseAdapter {
	Context context;
	SparseArray<HashMap<String, String>> routes;
	TextView routeNameView;
	TextView pointsCounterView;
	TextView distanceView;
	TextView footTimeView;
	TextView carTimeView;
	
	public RouteListAdapter(Context context, SparseArray<HashMap<String, String>> routes) {
		this.context = context;
		this.routes = routes;
	}
	
	/**
	 * The comma is replaced before parsing because DecimalFormat follows the default locale and
	 * may output "1,23". Each time is the kilometre distance divided by the speed, converted to
	 * whole minutes, then split into h:mm.
	 */
	private void updateTimes(String distanceText){
		double dDistance = 0;
		try {
			dDistance = Double.parseDouble(distanceText.replace(",", "."));
		} catch (Exception e) {
		}
		
		String carTime = "";
		String footTime = "";
		if (dDistance != 0) {
			final double carSpeed = 40; // km/h
			final double footSpeed = 5; // km/h
			// For 12.5 km, the car takes 12.5/40*60 = 18.75, truncated to 18 min, shown as "0:18".
			// On foot it takes 12.5/5*60 = 150 min, shown as "2:30".
			carTime = String.format("%d:%02d", 
					(int)(dDistance/carSpeed*60)/60, 
					(int)(dDistance/carSpeed*60)%60);
			footTime = String.format("%d:%02d", 
					(int)(dDistance/footSpeed*60)/60, 
					(int)(dDistance/footSpeed*60)%60);
		} else {
			// A zero or unparsable distance shows placeholders instead of "0:00".
			carTime = "-:--";
			footTime = "-:--";
		}
		// The views are null until the first getView has looked them up.
		if (carTimeView != null) carTimeView.setText(carTime);
		if (footTimeView != null) footTimeView.setText(footTime);
	}

	@Override
	public int getCount() {
		return routes.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = convertView;
	    if(view ==null){
	        view = inflater.inflate(R.layout.route_item, parent, false);
	    }
	    
	    HashMap<String, String> map_item = routes.get(position);
	    if (map_item != null) {
		    routeNameView = (TextView) view.findViewById(R.id.route_item_name);
		    routeNameView.setText(map_item.get("name"));
		    
		    carTimeView = (TextView) view.findViewById(R.id.route_item_car_time);
		    footTimeView = (TextView) view.findViewById(R.id.route_item_foot_time);

		    RoutePointsTable pointsTable = new RoutePointsTable(context);
		    // When the table does not exist, the connection is closed and the row's counter,
		    // distance and time views are left as they are.
		    if (pointsTable.isTableExists()) {
			    SparseArray<HashMap<String, String>> points = pointsTable.select(new String[] {"id", "distance"}, "map_id=?", new String[] { map_item.get("id") });
			    pointsTable.closeDatabase();
			    
			    pointsCounterView = (TextView) view.findViewById(R.id.route_item_points_counter);
			    if (points != null) {
					Double distance = 0.0;
			    	pointsCounterView = (TextView) view.findViewById(R.id.route_item_points_counter);
			    	pointsCounterView.setText(""+points.size());
			    	// Adds up per-point distances in metres. A value that does not parse adds
			    	// nothing.
			    	for (int i = 0; i < points.size(); i++) {
			    		HashMap<String, String> point = points.get(i);
			    		try {
							distance += Double.parseDouble(point.get("distance"));
						} catch (Exception e) {
							continue;
						}
			    	}
			    	distanceView = (TextView) view.findViewById(R.id.route_item_distance);
			    	// Metres are converted to kilometres, so a total of 1234 m shows as "1.23 km".
			    	String distanceText = new DecimalFormat("#.##").format(distance / 1000);
			    	// This must run after the car and foot time views are assigned above, since
			    	// updateTimes writes into those fields.
			    	updateTimes(distanceText);
			    	distanceView.setText(distanceText + " km");
			    	 
			    } else	{
			    	pointsCounterView.setText("0");
			    }
		    } else {
		    	pointsTable.closeDatabase();
		    }
	    }
		return view;
	}

}
