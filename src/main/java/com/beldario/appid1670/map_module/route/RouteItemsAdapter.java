/*
 * Binds each route point to a list row that shows its position, name, icon and distance to the
 * next point, and lets the user move, open or delete points. orderedIds holds point ids in list
 * order and is built by loadOrder from the routes array. The up, down and delete handlers edit
 * that array, then saveOrder writes each index back as my_order and refresh pulls fresh points
 * from the hosting RouteMapActivity and redraws. highlightOrder carries a moved point's new order
 * from a move handler to the next bind, which flashes that row. The context must be a
 * RouteMapActivity, because refresh and the handlers cast it.
 */
package com.beldario.appid1670.map_module.route;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.beldario.appid1670.R;
import com.beldario.appid1670.database.RoutePointsTable;
import com.beldario.appid1670.map_module.contact_page.RouteContactActivity;

import java.text.DecimalFormat;
import java.util.HashMap;

public class RouteItemsAdapter extends BaseAdapter {
	final String logTag = "RouteItemsAdapter";
	
	Context context;
	SparseArray<HashMap<String, String>> routes;
	/**
	 * These row view fields are reassigned on every getView call, so they only refer to the most
	 * recently bound row.
	 */
	TextView orderView;
	TextView nameView;
	TextView distanceView;
	LinearLayout fromToLayout;
	TextView fromView;
	TextView toView;
	ImageView iconView;
	ImageView orderUpButton;
	ImageView orderDownButton;
	/**
	 * Index i holds the id that will get my_order i on the next saveOrder.
	 */
	String[] orderedIds;
	/**
	 * A value of -1 means no row is waiting to be flashed.
	 */
	int highlightOrder = -1;
	
	RouteItemsAdapter(Context context, SparseArray<HashMap<String, String>> routes) {
		this.context = context;
		this.routes = routes;
		loadOrder();
	}

	/**
	 * Opens the points table for this one delete and closes it straight after. The list is not
	 * refreshed here; the delete handler follows up with saveOrder, which refreshes it.
	 */
	final void deletePoint(String id) {
		RoutePointsTable pointsTable = new RoutePointsTable(context);
		pointsTable.delete("id=?", new String[] { id });
		pointsTable.closeDatabase();
	}
	
	/**
	 * Renumbers every point by its array index, so the stored orders always run 0 to n-1 with no
	 * gaps. For example, [c, a, b] stores c=0, a=1, b=2. refresh then reloads the rows in that
	 * order.
	 */
	final void saveOrder() {
		RoutePointsTable pointsTable = new RoutePointsTable(context);
		
		for (int i = 0; i < orderedIds.length; i++) {
			ContentValues values = new ContentValues();
			values.put("my_order", i);
			Log.d(logTag, "new stack= " + orderedIds[i]);
			pointsTable.update(values, "id=?", new String[] { orderedIds[i] });
		}
		
		pointsTable.closeDatabase();
		refresh();
	}
	
	final void loadOrder() {
		// Reads routes by key 0 to size-1, so it relies on the array being keyed by list position.
		orderedIds = new String[routes.size()];
		for (int i = 0; i < routes.size(); i++) {
			HashMap<String, String> point = routes.get(i);
			Log.d(logTag, "stack= " + point.get("id"));
			Log.d(logTag, "my_order= " + point.get("my_order"));
			orderedIds[i] = point.get("id");
		}
	}
	
	public void refresh() {
		// Replaces the array with the activity's current points rather than editing it, so
		// getCount and getView see the saved order.
		routes = ((RouteMapActivity) context).getMapPoints();
		notifyDataSetChanged();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = convertView;

	    // Recycled rows are reused as they are, so every view below is reset on each bind.
	    if(view == null){
	        view = inflater.inflate(R.layout.route_day_item, parent, false);
	    }
	    
	    final HashMap<String, String> item = routes.get(position);
	    if (item != null) {
	    	// The handlers below use this order as an index into orderedIds. That works because
	    	// saveOrder keeps each stored order equal to the row's position.
	    	final int order = Integer.parseInt(item.get("my_order"));
	    	fromToLayout = (LinearLayout) view.findViewById(R.id.route_day_from_to);
		    iconView = (ImageView) view.findViewById(R.id.route_day_icon);
		    String icon_url = item.get("icon_url");
		    // A missing or empty URL hides the icon. Otherwise Picasso loads it and shows the
		    // placeholder while it waits.
		    if (icon_url == null || icon_url.equals("")) {
		    	iconView.setVisibility(View.GONE);
		    } else {
				iconView.setVisibility(View.VISIBLE);
				Picasso.with(context).load(icon_url).placeholder(R.drawable.ic_noimage_small).into(iconView);
		    }
		    
		    final LinearLayout mainLayout = (LinearLayout) view.findViewById(R.id.route_day_order_main);
		   
		    // After a move sets highlightOrder to 1, the row now bound with order 1 is tinted
		    // lavender, and one second later its clickable background is restored.
		    if (highlightOrder != -1 && highlightOrder == order) {
		    	mainLayout.setBackgroundColor(context.getResources().getColor(R.color.Lavender));
		    	
		    	final Handler highlightHandler = new Handler();
		    	highlightHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
				    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				    		mainLayout.setBackground(context.getResources().getDrawable(R.drawable.background_block_clickable));
				    	} else {
				    		mainLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_block_clickable));
				    	}
					}
				}, 1000);
		    	
		    	// Cleared on the first match, so only one bind flashes.
		    	highlightOrder = -1;
		    } else {
		    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		    		mainLayout.setBackground(context.getResources().getDrawable(R.drawable.background_block_clickable));
		    	} else {
		    		mainLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_block_clickable));
		    	}
		    }
		    
		    orderUpButton = (ImageView) view.findViewById(R.id.route_day_order_up);
		    // The first row has nothing above it, so its up button is hidden but still takes up
		    // space.
		    if (position == 0) {
		    	orderUpButton.setVisibility(View.INVISIBLE);
		    } else {
		    	orderUpButton.setVisibility(View.VISIBLE);
		    }
		    orderUpButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row is tinted at once, and the swap runs 1000 ms later.
					mainLayout.setBackgroundColor(context.getResources().getColor(R.color.Lavender));
					
					if (order > 0) {
						final Handler orderUpHandler = new Handler();
				    	orderUpHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								highlightOrder = order - 1;
								Log.d(logTag, "orderChanged= " + highlightOrder);
								Log.d(logTag, "currentOrder= " + order);
								loadOrder();
								
								Log.d(logTag, "stack.length= " + orderedIds.length);
								
								// For order 2, this swaps ids at indexes 1 and 2 and marks order 1
								// to flash after the redraw.
								String tempValue = orderedIds[order - 1];
								orderedIds[order - 1] = orderedIds[order];
								orderedIds[order] = tempValue;
								// saveOrder also refreshes the list; the activity then recomputes
								// distances for the new sequence.
								saveOrder();
								((RouteMapActivity) context).calculateDistances();
							}
						}, 1000);
					}
				}
			});
		    
		    orderDownButton = (ImageView) view.findViewById(R.id.route_day_order_down);
		    // The last row has nothing below it, so its down button is hidden.
		    if (position + 1 == routes.size()) {
		    	orderDownButton.setVisibility(View.INVISIBLE);
		    } else {
		    	orderDownButton.setVisibility(View.VISIBLE);
		    }
		    orderDownButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mainLayout.setBackgroundColor(context.getResources().getColor(R.color.Lavender));
					
			    	final Handler orderDownHandler = new Handler();
			    	orderDownHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Only the last row has nothing below it. Its down button is hidden at
							// bind time. The ids are reloaded first, so the check sees the current
							// points.
							loadOrder();
							if (order+1 < orderedIds.length) {
						    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						    		mainLayout.setBackground(context.getResources().getDrawable(R.drawable.background_block_clickable));
						    	} else {
						    		mainLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_block_clickable));
						    	}	
								
								highlightOrder = order + 1;
								String tempValue = orderedIds[order + 1];
								orderedIds[order + 1] = orderedIds[order];
								orderedIds[order] = tempValue;
								saveOrder();
								((RouteMapActivity) context).calculateDistances();
							}
						}
					}, 1000);
				}
			});
		    
		    // A tap opens the contact page with the point's id as an Integer and its map_id as a
		    // String.
		    mainLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, RouteContactActivity.class);
					intent.putExtra("id", Integer.valueOf(item.get("id")));
					intent.putExtra("map_id", item.get("map_id"));
					context.startActivity(intent);
				}
			});
		    
		    mainLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage(context.getString(R.string.default_delete) + "?");
					builder.setPositiveButton(context.getString(R.string.default_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Reloads the ids only when the array is missing or empty, so the
							// indexing below has data.
							if (orderedIds == null || orderedIds.length == 0) {
								loadOrder();
							}
							
							deletePoint(orderedIds[order]);
							
							// For ids [a, b, c], deleting order 1 removes b, and saveOrder then
							// stores a=0 and c=1.
							String[] remainingIds = new String[orderedIds.length - 1];
							int j = 0;
							for (int i = 0; i < orderedIds.length; i++) {
								String value = orderedIds[i];
								
								Log.d(logTag, "i= " + i);
								Log.d(logTag, "value= " + value);
								
								if (!value.equals(orderedIds[order])) {
									Log.d(logTag, "new i= " + i);
									Log.d(logTag, "new value= " + value);
									remainingIds[j] = value;
									j++;
								}
							}
							orderedIds = remainingIds;
							saveOrder();
							// Rebuilds orderedIds from the points that refresh just loaded.
							loadOrder();
							
							((RouteMapActivity) context).calculateDistances();
						}					
					});
					builder.setNegativeButton(context.getString(R.string.default_cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.show();
					return true;
				}
			});
		    
		    orderView = (TextView) view.findViewById(R.id.route_day_order);
		    orderView.setText(""+ (order + 1));
		    nameView = (TextView) view.findViewById(R.id.route_day_name);
		    nameView.setText(item.get("name"));
		    
		    fromView = (TextView) view.findViewById(R.id.route_day_from);
		    // Each row labels the leg from its own number to the next one. For example, order 0
		    // shows "1" to "2".
		    fromView.setText(""+ (order + 1));
		    toView = (TextView) view.findViewById(R.id.route_day_to);
		    toView.setText(""+ (order + 2));
		    distanceView = (TextView) view.findViewById(R.id.route_day_distance);
		    double dDistance = 0;
			// A missing or unparsable distance is shown as 0.
			try {
				dDistance = Double.parseDouble(item.get("distance"));
			} catch (Exception e) {
			}
	    	// Keeps at most two decimals, so 1234.567 shows as "1234.57 m." and 5.0 shows as "5
	    	// m.".
	    	String distanceText = new DecimalFormat("#.##").format(dDistance);
	    	
	    	// Only points with a successor show the leg and its distance; the last point hides
	    	// them.
	    	if (order+1 < routes.size()) {
	    		fromToLayout.setVisibility(View.VISIBLE);
	    		distanceView.setText(distanceText + " m.");	    		
	    	} else{
	    		fromToLayout.setVisibility(View.GONE);
	    		distanceView.setText("");
	    	} 
	    }
		return view;
	}
}
