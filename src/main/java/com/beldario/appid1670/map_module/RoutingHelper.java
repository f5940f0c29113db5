/*
 * Lets the user pick a route's start and end points and then submit them. Tapping the start or end
 * button opens a three-choice menu, and tapping go submits. The "my location" choice fills the
 * coordinate fields directly, using the map center from preferences instead when the fix lies
 * outside the stored map borders. The search and favorites choices launch activities whose results
 * arrive under request codes 464 (start) and 741 (end). The four coordinate fields are the shared
 * state read by submitRoute, and a value of exactly 0 counts as not chosen.
 */
package com.beldario.appid1670.map_module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.beldario.appid1670.R;
import com.beldario.appid1670.helper.MyPreferencesManager;
import com.beldario.appid1670.map_module.easymap.EasyMapActivity;
import com.beldario.appid1670.map_module.route.FavoriteRouteMapActivity;
import com.google.b.a.a.ak;
import com.google.b.a.a.o;

import java.math.BigDecimal;

public class RoutingHelper {
	final String logTag = "RoutingHelper";
	Context context;
	Button startButton;
	Button endButton;
	/**
	 * Start and end coordinates; 0 means not yet chosen, so submitRoute refuses to submit while
	 * any of the four is exactly 0.
	 */
	double startLatitude = 0;
	double startLongitude = 0;
	double endLatitude = 0;
	double endLongitude = 0;
	MyPreferencesManager preferences;
	LocationProvider locationProvider;
	/**
	 * The menu dialog most recently shown, shared by both endpoint menus so the choice handler can
	 * dismiss it.
	 */
	AlertDialog alertDialog;
	/**
	 * Decides whether submitRoute sends "car" or "foot" as the routing type.
	 */
	boolean carMode;
	o tracker;
	Button goButton;

	/**
	 * Listeners are bound here, so all three buttons must be non-null; the context is later cast
	 * to Activity to start activities for results, so it must be one.
	 */
	public RoutingHelper(Context context, o tracker,
			MyPreferencesManager preferences,
			LocationProvider locationProvider, boolean carMode, Button start_bt,
			Button end_bt, Button go_bt) {
		this.context = context;
		this.tracker = tracker;
		this.startButton = start_bt;
		this.endButton = end_bt;

		this.preferences = preferences;
		this.locationProvider = locationProvider;
		this.carMode = carMode;
		goButton = go_bt;
		bindStartButton();
		bindEndButton();
		bindGoButton();
	}

	/**
	 * Formatting the coordinate display: 45.11111111 to 45.1111
	 */
	private float formatCoordinate(double val, int decimalPlaces) {
		// Going through Double.toString makes the BigDecimal use the printed decimal digits rather
		// than the binary expansion, so HALF_UP rounds as expected: 45.11115 becomes 45.1112 at 4
		// places.
		return new BigDecimal(Double.toString(val)).setScale(decimalPlaces,
				BigDecimal.ROUND_HALF_UP).floatValue(); 
	}

	private void bindEndButton() {
		endButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showEndPointMenu();
			}
		});
	}

	private boolean isInsideMap(Location l) {
		if (l == null)
			return false;
		// Borders come from string preferences; a missing, empty or unparsable value leaves that
		// border at 0.
		String borderleft_s = preferences.loadStringPreferences("map_border_left");
		String borderbottom_s  = preferences.loadStringPreferences("map_border_bottom");
		String borderright_s = preferences.loadStringPreferences("map_border_right");
		String bordertop_s = preferences.loadStringPreferences("map_border_top");

		double borderleft_d = 0, borderbottom_d = 0, borderright_d = 0, bordertop_d = 0;
		
		if (borderleft_s!= null && !borderleft_s.equals("")){
			try {
				borderleft_d = Double.parseDouble(borderleft_s);
			} catch (NumberFormatException ex) {

			}
		}
		
		if (borderbottom_s!= null && !borderbottom_s.equals("")){
			try {
				borderbottom_d = Double.parseDouble(borderbottom_s);
			} catch (NumberFormatException ex) {

			}
		}
		
		if (borderright_s!= null && !borderright_s.equals("")){
			try {
				borderright_d = Double.parseDouble(borderright_s);
			} catch (NumberFormatException ex) {

			}
		}
		
		if (bordertop_s!= null && !bordertop_s.equals("")){
			try {
				bordertop_d = Double.parseDouble(bordertop_s);
			} catch (NumberFormatException ex) {

			}
		}

		// Comparisons are strict, so a point on a border is outside: with left 10, right 20,
		// bottom 40 and top 50, longitude 15 and latitude 45 is inside, while longitude 20 is not.
		// If all borders stay 0, no location is inside.
		return borderleft_d < l.getLongitude() && l.getLongitude() < borderright_d
				&& l.getLatitude() > borderbottom_d && l.getLatitude() < bordertop_d;

	}

	private void bindStartButton() {
		startButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showStartPointMenu();
			}
		});
	}

	private void bindGoButton() {
		goButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitRoute();
			}
		});

	}

	final void submitRoute() {
		// The start point is checked first, so when both points are missing only the start message
		// appears; the OK button just closes the dialog.
		if (startLatitude == 0 || startLongitude == 0) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setMessage("\"" + context.getString(R.string.routing_from)
					+ "\" - " + context.getString(R.string.field_is_required));
			dialog.setPositiveButton(
					context.getString(R.string.default_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					});
			dialog.show();
		} else {
			if (endLatitude == 0 || endLongitude == 0) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				dialog.setMessage("\"" + context.getString(R.string.routing_to)
						+ "\" - " + context.getString(R.string.field_is_required));
				dialog.setPositiveButton(
						context.getString(R.string.default_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

							}
						});
				dialog.show();

			} else {
				// pass the route points back to the caller
				Intent returnIntent = new Intent();
				// Extras are doubles under startLat, startLng, endLat and endLng, plus a
				// routingType string of "car" or "foot".
				returnIntent.putExtra("startLat", startLatitude);
				returnIntent.putExtra("startLng", startLongitude);
				returnIntent.putExtra("endLat", endLatitude);
				returnIntent.putExtra("endLng", endLongitude);
				String routingType = null;
				if (carMode) {
					routingType = "car";
					tracker.a(
							ak.a("routing", "generate",
									"car", null).a());
				} else {
					routingType = "foot";
					tracker.a(
							ak.a("routing", "generate",
									"foot", null).a());
				}
				returnIntent.putExtra("routingType", routingType);
				// A RoutingActivity gets the points back as RESULT_OK and closes. An
				// EasyMapActivity shows the route at once and closes its right drawer. Any other
				// context gets neither.
				if(context instanceof RoutingActivity){					
					((RoutingActivity) context).setResult(Activity.RESULT_OK, returnIntent);
					// Close the activity
					((RoutingActivity) context).finish();
				}else if(context instanceof EasyMapActivity){					
					((EasyMapActivity) context).showRoute(routingType, startLatitude, startLongitude, endLatitude, endLongitude);
					((EasyMapActivity) context).mDrawer.closeDrawer(Gravity.RIGHT);
				}
			}
		}
	}

	/**
	 * Showing a menu for entering the departure point
	 */
	final void showStartPointMenu() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		// Item indexes 0, 1 and 2 map to my location, search and favorites; -1 leaves no item
		// preselected.
		dialog.setSingleChoiceItems(new String[] {
				context.getString(R.string.routing_my_location),
				context.getString(R.string.default_search),
				context.getString(R.string.default_favorite) }, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						tracker.a(
								ak.a("routing", "start point",
										"loads", null).a());
						if (which == 1) {
							tracker.a(
									ak.a("routing",
											"start point", "by search", null)
											.a());
							Intent intent = new Intent(context,
									SearchActivity.class);
							// This branch sets no coordinates; the chosen point arrives later as
							// an activity result under request code 464.
							intent.putExtra("master_type", "routing");
							((Activity) context)
									.startActivityForResult(intent, 464);
						} else if (which == 0) {
							tracker.a(
									ak.a("routing",
											"start point", "my location", null)
											.a());
							// My location
							Location l = locationProvider.getLocation();
							

							// Without a fix, only a short toast appears and the start point keeps
							// its earlier value.
							if (l != null) {
								if (!isInsideMap(l)) {
									// GPS location is found, but outside the map
									startLatitude = getCenterLatitude();
									startLongitude = getCenterLongitude();
									Toast.makeText(
											context,
											context.getString(R.string.location_outside_the_map),
											Toast.LENGTH_LONG).show();
								} else {
									// GPS location is found and is inside the
									// map
									startLatitude = l.getLatitude();
									startLongitude = l.getLongitude();
								}

								// show the coordinates on the button
								setStartText(formatCoordinate(startLatitude, 4)
										+ ", " + formatCoordinate(startLongitude, 4));
							} else {
								tracker.a(
										ak.a("routing",
												"start point",
												"my location not found", null)
												.a());
								Toast.makeText(
										context,
										context.getString(R.string.map_my_position_not_found),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							tracker.a(
									ak.a("routing",
											"start point", "favorite", null)
											.a());
							// answer equals to 2
							// Favorites
							Intent intent = new Intent(context,
									FavoriteRouteMapActivity.class);
							((Activity) context)
									.startActivityForResult(intent, 464);
						}
						// alertDialog is assigned only after show returns, so the handler checks
						// it before dismissing.
						if (alertDialog != null) {
							alertDialog.dismiss();
						}
					}

				});
		// Keeping the returned dialog lets the choice handler dismiss it; opening the other
		// endpoint menu overwrites this reference.
		alertDialog = dialog.show();
	}

	/**
	 * Showing a menu for entering the destination
	 */
	final void showEndPointMenu() {

		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		// Mirrors the start-point menu with the same item order. It writes the end fields, updates
		// the end button and uses request code 741, so its results can be told apart from
		// start-point ones.
		dialog.setSingleChoiceItems(new String[] {
				context.getString(R.string.routing_my_location),
				context.getString(R.string.default_search),
				context.getString(R.string.default_favorite) }, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						tracker.a(
								ak.a("routing", "end point",
										"loads", null).a());
						if (which == 1) {
							tracker.a(ak.a("routing",
									"end point", "by search", null).a());
							Intent intent = new Intent(context,
									SearchActivity.class);
							intent.putExtra("master_type", "routing");
							((Activity) context).startActivityForResult(intent,
									741);
						} else if (which == 0) {
							tracker.a(ak.a("routing",
									"end point", "my location", null).a());
							// My location
							Location l = locationProvider.getLocation();
							// Without a fix, the end point stays unchanged and a short toast
							// appears.
							if (l != null) {
								if (!isInsideMap(l)) {
									// GPS location is found but outside the map
									endLatitude = getCenterLatitude();
									endLongitude = getCenterLongitude();
									Toast.makeText(
											context,
											context.getString(R.string.location_outside_the_map),
											Toast.LENGTH_LONG).show();
								} else {
									// GPS location is found and is inside the
									// map
									endLatitude = l.getLatitude();
									endLongitude = l.getLongitude();
								}
								// show the coordinates on the button
								setEndText(formatCoordinate(endLatitude, 4)
										+ ", " + formatCoordinate(endLongitude, 4));
							} else {
								tracker.a(ak.a("routing",
										"end point", "my location not found",
										null).a());
								Toast.makeText(
										context,
										context.getString(R.string.map_my_position_not_found),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							tracker.a(
									ak.a("routing",
											"end point", "favorite", null)
											.a());
							// answer equals to 2
							// Favorites
							Intent intent = new Intent(context,
									FavoriteRouteMapActivity.class);
							((Activity) context).startActivityForResult(intent,
									741);
						}
						if (alertDialog != null) {
							alertDialog.dismiss();
						}
					}

				});

		alertDialog = dialog.show();
	}

	/**
	 * Gets the center latitude of the map
	 */
	final double getCenterLatitude() {

		String ClatString = preferences.loadStringPreferences("latitude_center");
		Log.d(logTag, "centerLatitudeString= " + ClatString);

		double Clat = 0;
		// An empty preference gives 0, which submitRoute treats as unset; a non-numeric value
		// makes Double.valueOf throw NumberFormatException.
		if (!ClatString.equals("")) {
			Clat = Double.valueOf(ClatString);
		}
		return Clat;
	}

	/**
	 * Gets the center longitude of the map
	 */
	final double getCenterLongitude() {
		String ClngString = preferences.loadStringPreferences("longitude_center");
		Log.d(logTag, "centerLongitudeString= " + ClngString);

		double Clng = 0;
		// Same rules as for the latitude: an empty preference gives 0.
		if (!ClngString.equals("")) {
			Clng = Double.valueOf(ClngString);
		}
		return Clng;
	}


	/**
	 * Only stores the point; the button text stays as it is until setStartText is called.
	 */
	public void setStartPoint(double lat, double lng) {
		startLatitude = lat;
		startLongitude = lng;
	}

	public void setStartText(String text) {

		// A null or empty text falls back to the rounded coordinates, so 45.11115 and 9.5 show as
		// "45.1112, 9.5".
		if (text == null || text.equals("")) {
			startButton.setText(formatCoordinate(startLatitude, 4) + ", "
					+ formatCoordinate(startLongitude, 4));
		} else {
			startButton.setText(text);
		}

	}

	/**
	 * Counterpart of setStartPoint for the end fields; setEndText must be called to refresh the
	 * end button.
	 */
	public void setEndPoint(double lat, double lng) {
		endLatitude = lat;
		endLongitude = lng;
	}

	public void setEndText(String text) {

		if (text == null || text.equals("")) {
			endButton.setText(formatCoordinate(endLatitude, 4) + ", "
					+ formatCoordinate(endLongitude, 4));
		} else {
			endButton.setText(text);
		}

	}
}
