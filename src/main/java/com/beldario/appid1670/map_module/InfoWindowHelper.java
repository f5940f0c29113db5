/*
 * Builds the info window shown at the bottom of the map for a tapped point, in one of three
 * layouts chosen by the hosting activity type. The constructor inflates the layout and adds it
 * hidden; each show method stores the point in itemData, makes the window visible and binds new
 * listeners to its views. Those listeners read itemData, stackIds and activity back from this
 * object, so the show method called last decides what a later tap acts on. In the route layout,
 * the move and delete listeners edit stackIds and call saveStackOrder, which writes my_order to
 * the route points table and reloads the maps.
 */
package com.beldario.appid1670.map_module;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.b.a.a.ae;
import com.google.b.a.a.ak;
import com.google.b.a.a.o;
import com.beldario.appid1670.R;
import com.beldario.appid1670.database.RoutePointsTable;
import com.beldario.appid1670.database.RouteTable;
import com.beldario.appid1670.helper.ColorsManager;
import com.beldario.appid1670.helper.Helper;
import com.beldario.appid1670.helper.MyPreferencesManager;
import com.beldario.appid1670.helper.Settings;
import com.beldario.appid1670.map_module.easymap.EasyMapActivity;
import com.beldario.appid1670.map_module.route.AttractionsRouteMapActivity;
import com.beldario.appid1670.map_module.route.FavoriteRouteMapActivity;
import com.beldario.appid1670.map_module.route.RouteMapActivity;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.mapsforge.map.android.view.MapView;

/**
 * Хелпер для работы с Инфовиндоу
 * 
 */
public class InfoWindowHelper {

	public View infoWindowView;
	/**
	 * Ordered points of the current route day, keyed 0..n-1 as loadStackIds reads them; only
	 * showRouteDay sets it.
	 */
	private SparseArray<HashMap<String, String>> stackData;
	/**
	 * Point ids in display order, entry i being the point with my_order i; points are reordered by
	 * swapping entries and then calling saveStackOrder.
	 */
	String[] stackIds;
	/**
	 * The point currently shown; its string values under keys such as id, server_id, name,
	 * latitude, longitude, icon_url and my_order feed the views and listeners.
	 */
	HashMap<String, String> itemData;
	BaseMapActivity activity;
	LocationProvider locationProvider;
	final String logTag = "InfoWindowHelper";
	o tracker;

	/**
	 * Start of a route from the user's position; 0 means unknown, and an earlier fix is kept when
	 * the provider has none now.
	 */
	double myLatitude = 0, myLongitude = 0;

	/**
	 * Inflates the layout for this activity type, pins it full width to the bottom of
	 * mainContainer, and leaves it GONE until a show method runs.
	 */
	public InfoWindowHelper(BaseMapActivity activity,
			RelativeLayout mainContainer, LocationProvider locationProvider) {
		this.activity = activity;
		this.locationProvider = locationProvider;

		LayoutInflater inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Для Маршрута - инфовиндоу с кнопками Вверх/Вниз
		if (this.activity instanceof RouteMapActivity) {
			infoWindowView = inflater.inflate(R.layout.route_day_item_infowindow, null);
		// В Избранных - инфовиндоу с адресом и кнопками Добавить/Отмена
		} else if (this.activity instanceof  FavoriteRouteMapActivity || this.activity instanceof AttractionsRouteMapActivity) {
			infoWindowView = inflater.inflate(R.layout.favorite_route_infowindow, null);
		// Во всех остальных случаях		
		} else {
			infoWindowView = inflater.inflate(R.layout.infowindow, null);
		}
		tracker = o.a(this.activity);		

		// Добавляем дочерний View (View маркера) к главному
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Размещаем внизу
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);		
		
		// Если карта в блоке с поиском и админмоб работает
		if (this.activity instanceof EasyMapActivity) {
			// The margin is added only when ads are enabled and a banner id is stored.
			String admob_number_banner = this.activity.myPreferencesManager.loadStringPreferences("admob_number_banner");
			
			if (this.activity.shouldShowAds() && !admob_number_banner.equals("")){
				// Даем нижней карте отступ чтобы разместить строку с рекламой			
				int bottomMargin = (int)new Helper(this.activity).dipToPixel(50);
				params.setMargins(0, 0, 0, bottomMargin);
			}
		}		
		
		// Added hidden; nothing appears until show() is called from one of the show methods.
		mainContainer.addView(infoWindowView, params);
		infoWindowView.setVisibility(View.GONE);
	}

	/**
	 * Показ окна
	 */
	public void show() {
		if (infoWindowView != null) {
			infoWindowView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Закрытие окна
	 */
	public void hide() {
		Log.d(logTag, "Info window status = " + infoWindowView);
		if (infoWindowView != null) {
			infoWindowView.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the favorites-style window. If the point's server id is already a route point, it
	 * shows that route's name and turns the add button light grey with the name on it; otherwise
	 * the button reads Add.
	 */
	public void showFavoriteInfo(HashMap<String, String> itemData) {
		this.itemData = itemData;
		this.show();

		ColorsManager colorsManager = new ColorsManager(activity);
		int colorMain = colorsManager.getTitleColor();

		tracker.a(
				ak.a("map", "info window", "loads", null)
						.a());

		ImageView iconView = (ImageView) infoWindowView
				.findViewById(R.id.favorite_route_infowindow_icon);

		TextView tvName = (TextView) infoWindowView
				.findViewById(R.id.favorite_route_infowindow_title);
		TextView tvAddress = (TextView) infoWindowView
				.findViewById(R.id.favorite_route_infowindow_address);
		TextView tvRoute = (TextView) infoWindowView
				.findViewById(R.id.favorite_route_infowindow_routeinfo);
		Button addButton = (Button) infoWindowView
				.findViewById(R.id.favorite_route_infowindow_add);
		// Both buttons start in the title colour; the add button turns light grey below only when
		// a matching route name is found.
		addButton.setBackgroundColor(colorMain);
		
		// Узнаем, прикреплена ли эта точка к маршруту, если да - добавим его
		// название
		RoutePointsTable routePointTable = new RoutePointsTable(activity);
		SparseArray<HashMap<String, String>> routePointsList = routePointTable
				.select(
						new String[] { "map_id" },
						"server_id=?",
						new String[] { itemData.get("server_id") });
		routePointTable.closeDatabase();

		RouteTable routeTable = new RouteTable(activity);		
		
		// Only the first matching route point is used, and its map_id serves as the route id for
		// the name lookup.
		if (routePointsList.size() > 0) {
			SparseArray<HashMap<String, String>> routesList;
			
			// Tables with version above 1 also hold app_id, so the lookup is limited to this app's
			// routes; version 1 filters by id alone.
			if(routeTable.getVersion() > 1) {
				// В новых версиях нужно выбрать и проверить app_id
				routesList = routeTable.select(
						new String[] { "name" }, 
						"id=? AND app_id=?",
						new String[] {
								routePointsList.get(0).get("map_id"),
								new Settings().getAppId(activity) });
			} else {
				routesList = routeTable.select(new String[] { "name" }, "id=?",
						new String[] { routePointsList.get(0).get("map_id") });	
			}			
					
			Log.d(logTag, "routesList= " + routesList);
			routeTable.closeDatabase();

			if (routesList.size() > 0) {
				tvRoute.setText(routesList.get(0).get("name"));
				addButton.setBackgroundColor(Color.LTGRAY);
				addButton.setText(routesList.get(0).get("name"));
			} else {
				tvRoute.setText("");
				addButton.setText(activity.getString(R.string.default_add));
			}
		} else { // Если точка не привязана к маршруту
			// Closed here too, because the table was opened before the branch whether or not a
			// lookup was needed.
			routeTable.closeDatabase();
			tvRoute.setText("");
			addButton.setText(activity.getString(R.string.default_add));
		}

		// A new listener replaces the previous one on each call; it reads itemData from this
		// helper when tapped.
		addButton.setOnClickListener(new FavoriteAddClickListener(this));

		Button cancelButton = (Button) infoWindowView
				.findViewById(R.id.favorite_route_infowindow_cancel);
		cancelButton.setBackgroundColor(colorMain);

		cancelButton.setOnClickListener(new CancelClickListener(this));

		// A missing or empty icon_url falls back to the bundled no-image drawable, so each call
		// loads something into the icon view.
		if (itemData.get("icon_url") != null
				&& !itemData.get("icon_url").equals("")) {
			Picasso.with(activity)
					.load(itemData.get("icon_url")).into(iconView);
		} else { // Картинки в списке нет, показываем "нет картинки"
			Picasso.with(activity).load(R.drawable.ic_noimage_small)
					.into(iconView);
		}

		// Название места
		Object textItem = itemData.get("name");
		if (textItem != null) {
			tvName.setText(textItem.toString());
		}

		// Адрес = Широта и долгота
		String address = itemData.get("latitude") + ", "
				+ itemData.get("longitude");
		// Raw coordinate strings joined with a comma, e.g. "55.75, 37.61"; a missing key shows as
		// "null".
		tvAddress.setText(address);
	}

	/**
	 * Fills the general info window: syncs the favorite icon and button for the point, shows the
	 * map name found for its server id, and wires the routing and details taps. view and map go to
	 * the favorite binding so it can refresh whichever map is shown.
	 */
	public void showMapInfo(HashMap<String, String> itemData,
			final View view, final GoogleMap map) {
		this.itemData = itemData;
		show();

		// Read once and reused for the report below, the favorite state and the map name lookup.
		final String server_id = this.itemData.get("server_id");

		ae.a(activity).a("UA-XXXXXXXX-X").a(ak.a("open infowindow",
				new Settings().getAppId(activity), server_id, null)
				.a());

		MyPreferencesManager myPreferencesManager = new MyPreferencesManager(
				activity);

		// Картинка контакта
		ImageView iconView = (ImageView) infoWindowView
				.findViewById(R.id.map_list_icon);
		
		// Контейнер с иконками управления
		LinearLayout control = (LinearLayout) infoWindowView.findViewById(R.id.infowindow_control);
		
		TextView tvName = (TextView) infoWindowView
				.findViewById(R.id.map_list_title);

		// Нижний текст инфовиндоу
		TextView tvAddress = (TextView) infoWindowView
				.findViewById(R.id.map_list_address);

		// Кнопка + в Избранное
		LinearLayout favoriteButton = (LinearLayout) infoWindowView
				.findViewById(R.id.map_list_favorite);

		// Для смены иконки на + или -
		ImageView favoriteIcon = (ImageView) infoWindowView
				.findViewById(R.id.map_list_favorite_icon);

		LinearLayout routingButton = (LinearLayout) infoWindowView
				.findViewById(R.id.map_list_routing);

		// Добавлен ли контакт в Избранное
		FavoriteHelper favoriteHelper = new FavoriteHelper(activity);
		// Sets the icon from the stored favorite state before the button is bound, so it is right
		// before any tap.
		favoriteHelper.updateFavoriteIcon(server_id,
				favoriteIcon, null, null);
		favoriteHelper.bindContactFavoriteButton(favoriteButton,
				this.itemData, view, map);

		// Имя иконки слоя
		MapHelper mapHelper = new MapHelper();
		String mapName = mapHelper.getMapNameByServerId(activity, server_id);

		// Выводим имя иконки слоя в контейнере инфовиндоу
		TextView categoryIcon = (TextView) infoWindowView
				.findViewById(R.id.map_list_type);
		if (categoryIcon != null) {
			categoryIcon.setText(mapName);
		}
		// Клик по кнопке "Построить маршрут"
		routingButton.setOnClickListener(new RoutingClickListener(this,
				myPreferencesManager));
		
		// Нажатие на слой 
		RelativeLayout item = (RelativeLayout) infoWindowView.findViewById(R.id.map_list_item_layout);
		item.setOnClickListener(new DetailsClickListener(this));
		
		// Убираем иконки управления для Избранных
		LinearLayout separator = (LinearLayout) infoWindowView.findViewById(R.id.infowindow_separator);
		
		// The same view is reused across calls, so the control row and separator are set visible
		// again for every activity other than the favorites map.
		if(this.activity instanceof FavoriteRouteMapActivity) {
			control.setVisibility(View.GONE);
			separator.setVisibility(View.GONE);
		} else {
			control.setVisibility(View.VISIBLE);	
			separator.setVisibility(View.VISIBLE);
		}
		
		if (itemData.get("icon_url") != null
				&& !itemData.get("icon_url").equals("")) {
			// Подгружаем картинку по ссылке
			Picasso.with(activity)
					.load(itemData.get("icon_url")).into(iconView);
		} else { // Картинки в списке нет, показываем "нет картинки"
			Picasso.with(activity).load(R.drawable.ic_noimage_small)
					.into(iconView);
		}

		// Основной текст инфовиндоу
		Object textItem = itemData.get("name");
		if (textItem != null) {
			tvName.setText(textItem.toString());
		}

		// Нижний текст инфовиндоу - внизу
		String address = itemData.get("latitude") + ", "
				+ itemData.get("longitude");
		tvAddress.setText(address);

	}

	/**
	 * Fills the route-day window for the point at index my_order: its number, up/down arrows, and
	 * the from-to segment with its distance. stackData must hold one entry per point keyed 0..n-1,
	 * and loadStackIds copies its ids into stackIds before any listener is built.
	 */
	public void showRouteDay(HashMap<String, String> itemData,
			final View view, final GoogleMap map, SparseArray<HashMap<String, String>> stackData) {

		this.itemData = itemData;
		this.stackData = stackData;
		loadStackIds();
		show();

		// my_order is zero-based and must be numeric, or parseInt throws; it is also the index
		// into stackIds for the move and delete listeners.
		final int order = Integer.parseInt(itemData.get("my_order"));

		// Сниппет от-до
		LinearLayout fromTo = (LinearLayout) infoWindowView
				.findViewById(R.id.route_day_from_to);

		// Картинка точки
		ImageView iconView = (ImageView) infoWindowView
				.findViewById(R.id.route_day_icon);
		
		// Заполнение иконки
		String iconUrl = itemData.get("icon_url");
		// Unlike the other layouts, a point without an icon hides the image; the placeholder only
		// covers loading time.
		if (iconUrl != null && !iconUrl.equals("")) {
			// Подгрузка картинок по ссылкам
			iconView.setVisibility(View.VISIBLE);
			Picasso.with(activity).load(iconUrl).placeholder(R.drawable.ic_noimage_small)
					.into(iconView);
		} else { 
			// Картинки в списке нет, прячем иконку полностью
			iconView.setVisibility(View.GONE);
		}
		
		// Контейнер иконок управления порядком точек
		LinearLayout orderLayout = (LinearLayout) infoWindowView.findViewById(R.id.route_day_order_main);		
		
		// Иконка вверх
		ImageView upIcon = (ImageView) infoWindowView
				.findViewById(R.id.route_day_order_up);
		// На первой точке иконка невидима
		if (order == 0) {
			// INVISIBLE rather than GONE keeps the arrow's space, so the row does not shift
			// between the first point and the others.
			upIcon.setVisibility(View.INVISIBLE);
		} else {
			upIcon.setVisibility(View.VISIBLE);
		}

		upIcon.setOnClickListener(new MoveUpClickListener(this, order,
				view, map));

		// Иконка вниз
		ImageView downIcon = (ImageView) infoWindowView
				.findViewById(R.id.route_day_order_down);
		// На последней точке оно не видно
		if ((order + 1) == stackData.size()) {
			// On the last point order+1 equals the stack size, e.g. order 4 in a five-point stack,
			// so there is nothing below to swap with.
			downIcon.setVisibility(View.INVISIBLE);
		} else {
			downIcon.setVisibility(View.VISIBLE);
		}

		downIcon.setOnClickListener(new MoveDownClickListener(this, order,
				view, map));
		
		// Нажатие на контейнер с иконками - открытие экрана контакта
		orderLayout.setOnClickListener(new ContactClickListener(this));
		// Удержание элемента - удаление точки
		orderLayout.setOnLongClickListener(new DeleteLongClickListener(this, order, view,
						map));		
		
		// Номер точки
		TextView tvOrder = (TextView) infoWindowView
				.findViewById(R.id.route_day_order);
		// Shown numbers are one-based: order 0 reads as 1, and the segment below runs from order+1
		// to order+2, e.g. 3 to 4 for order 2.
		tvOrder.setText(""+(order+1));
		
		// Название точки
		TextView tvName = (TextView) infoWindowView
				.findViewById(R.id.route_day_name);		
		tvName.setText(itemData.get("name"));
		
		// Цифра, с которой начинается отрезок пути
		TextView tvFrom = (TextView) infoWindowView
				.findViewById(R.id.route_day_from);
		tvFrom.setText(""+(order+1));
		
		// Цифра, которой заканчивается этот отрезок пути
		TextView tvTo = (TextView) infoWindowView
				.findViewById(R.id.route_day_to);		
		tvTo.setText(""+(order+2));
		
		// Дистанция между точками
		TextView tvDistance= (TextView) infoWindowView
				.findViewById(R.id.route_day_distance);	
		
		// Если дистанцию не удалось разобрать, она = 0
		double dist = 0;
		
		// A missing value (null also throws) or an unparsable one is swallowed, leaving dist at 0,
		// shown as "0 m.".
		try {
			dist = Double.parseDouble(itemData.get("distance"));
		} catch(Exception e) {
			
		}
		
		// At most two decimals with no trailing zeros, e.g. 1500 gives "1500", 12.3 gives "12.3"
		// and 3.14159 gives "3.14".
		DecimalFormat df = new DecimalFormat("#.##");
		String fDist = df.format(dist);

		// Если это не последняя точка - показываем контейнер от-до с дистанцией
		if ((order + 1) < stackData.size()) {			
			// Every point but the last has a following segment, and the distance stored on this
			// point is shown on it.
			fromTo.setVisibility(View.VISIBLE);
			tvDistance.setText(fDist+" m.");
		} else {
			// Для последней точки - контейнер вообще отсутствует
			fromTo.setVisibility(View.GONE);
			tvDistance.setText("");
		}		
	}

	/**
	 * Writes each id's array index as its my_order, e.g. ids [7, 3, 9] give 7→0, 3→1, 9→2, then
	 * reloads the points and maps; callers must update stackIds first.
	 */
	void saveStackOrder(final View view, final GoogleMap map) {
		RoutePointsTable routePointsTable = new RoutePointsTable(activity);

		for (int i = 0; i < stackIds.length; i++) {
			ContentValues cv = new ContentValues();
			cv.put("my_order", i);

			Log.d(logTag, "new stack= " + stackIds[i]);

			routePointsTable.update(cv, "id=?", new String[] { stackIds[i] });
		}

		routePointsTable.closeDatabase();
		refreshMap(view, map);
	}

	/**
	 * Deletes only the row with this id; renumbering the remaining points is left to the caller
	 * through saveStackOrder.
	 */
	void removeFromRoute(String id) {
		RoutePointsTable routePointsTable = new RoutePointsTable(activity);
		routePointsTable.delete("id=?", new String[] { id });
		routePointsTable.closeDatabase();
	}

	/**
	 * Refetches the activity's points, then reloads the offline fragment when the passed view is a
	 * mapsforge MapView and the online fragment when a GoogleMap was passed; both can reload in
	 * one call.
	 */
	private void refreshMap(View view, GoogleMap map) {
		activity.getMapPoints();

		if (view != null && view instanceof MapView
				&& activity.offlineMapFragment != null) {
			activity.offlineMapFragment.reloadMap();
		}

		if (map != null && activity.onlineMapFragment != null) {
			activity.onlineMapFragment.reloadMap();
		}
	}

	/**
	 * Copies ids in stackData's index order rather than sorting by my_order; a missing key makes
	 * item null and the id read throws.
	 */
	final void loadStackIds() {
		stackIds = new String[stackData.size()];

		for (int i = 0; i < stackData.size(); i++) {
			HashMap<String, String> item = stackData.get(i);

			Log.d(logTag, "stack= " + item.get("id"));
			Log.d(logTag, "my_order= " + item.get("my_order"));

			stackIds[i] = item.get("id");
		}
	}

	/**
	 * Routes from the current position to the shown point: takes a fresh fix if the provider has
	 * one, switches to the offline map when needed, sets the offline map file for the travel mode
	 * and starts a thread that centers the map on both ends.
	 */
	void routeFromMyLocation(MyPreferencesManager myPreferencesManager,
			String typeTravel) {
		// Определяемся с тем, где мы находимся
		Log.d(logTag, "myLocationManager= " + locationProvider);

		Log.d(logTag, "myLocationManager.getLocation()= "
				+ (locationProvider != null ? locationProvider.getLocation() : null));

		if (locationProvider != null && locationProvider.getLocation() != null) {
			Log.d(logTag, "Получим текущие координаты");
			myLatitude = locationProvider.getLocation().getLatitude();
			myLongitude = locationProvider.getLocation().getLongitude();
		}

		// Either coordinate being exactly 0 counts as no fix and leads to the toast below.
		if (myLatitude != 0 && myLongitude != 0) {
			// Если сейчас показана онлайн-карта
			if (activity.mapTrigger.equals("online_map")) {
				activity.styleOfflineTab();
				activity.mapTrigger = "offline_map";
				// Офлайн карта - с точки зрения Graphhopper
				myPreferencesManager.saveIntPreferences(
						"map_setting_type_user", 2);
				activity.showSelectedFragment();
			} else {
				// On the offline trigger, if resolveMapType still reports 1, the same preference
				// is saved and the fragment shown again.
				if (activity.resolveMapType() == 1) {
					// Если мы находимся на карте онлайн
					myPreferencesManager.saveIntPreferences(
							"map_setting_type_user", 2);
					activity.showSelectedFragment();
				}
			}

			// Мы находимся на карте офлайн
			if (activity.offlineMapFragment != null) {
				activity.offlineMapFragment.setMapFile(typeTravel);
				// The thread waits for the offline map before centering; itemData's latitude and
				// longitude must parse as doubles, or valueOf throws here on the calling thread.
				Thread thread = new RouteDistanceThread(activity, myLatitude, myLongitude,
						Double.valueOf(itemData.get("latitude")), Double.valueOf(itemData.get("longitude")));
				thread.start();
			}
		} else { // Проблемы с определением местоположения
			Toast.makeText(activity,
					activity.getString(R.string.map_my_position_not_found),
					Toast.LENGTH_SHORT).show();
		}
	}
}
