/*
 * Holds build-wide constants for this app, such as feature switches, backend URL parts, the app id
 * and tracking ids. Its helpers assemble the menu URL and choose the main database file name.
 */
package com.beldario.appid1670.helper;

import android.content.Context;

import java.io.File;
import java.util.Locale;

public class Settings {
		
    public static final boolean isSingle = false;
    public final static boolean isEasyMap = true;
    public static final boolean SHOW_OFFLINE_MAP = true;

	public static final String MAIN_URL = "http://main.backend.example";

	public static final int MENU_TYPE = 1;

	//Либа для google analytics
	public static final String ANALYTICS_FOR_TOURISTS_WITH_DATE = "UA-00000000-9";

	public static final String ANALYTICS_FOR_TOURISTS = "UA-00000000-7"; //Для туристов
	public static final String ANALYTICS_FOR_RESIDENTS = "UA-00000000-8"; //Для резидентов
	public static final String ANALYTICS_FOR_REMINDERS = "UA-00000000-5"; //для reminders
	public static final String ANALYTICS_FOR_SHOW_COMPANY_INFO = "UA-00000000-6";
	public static final String ANALYTICS_FOR_SERVICES = "UA-00000000-4";

	public static final boolean isLoadImagesFromWeb = true;
	
	public static final int USER_DB_VERSION = 4;

	public static final boolean isSecurityStart = false;
	public static final boolean isUserCanChangeId = false;

	public static final String MAP_SKU = "offline_map_access1670";

	public static final String APP_RELATIONS = "/appsRelations/api/getList/module/35561/v/1/";

	//Центральное меню
	public static final String CENTER_MENU = "/api.php?action=getMainMenuV2&lang="+ Locale.getDefault().getLanguage()+"&appId=";
	/**
	 * CENTER_MENU is built once when the class loads, so its lang value is the default locale
	 * language at that moment; with "en" the URL ends in lang=en&appId=1670.
	 */
	public String getCenterMenuUrl(Context context) {
		String center_menu_url;
		center_menu_url = "http://api.backend.example"+CENTER_MENU+ID;
		return center_menu_url;
	}

	public static final String DELIVERY_TYPE_URL = "http://delivery.example/api/json.php?option=get_delivery_condition&app_id=";
	public static final String MAIN_URL2 = "http://api.backend.example";

	public static final String ID = "1670";
	public String getAppId(Context context) {
		return ID;
	}

	public String getDbFileName(Context context) {
		// Only the directory is taken from the user database path, so the main file is looked for
		// beside it.
		String pathToUserDb = context.getDatabasePath("user_db.sqlite").getParent();
		String pathToMainDb = pathToUserDb + "/main" + getAppId(context) + ".sqlite";
		String result = "";
		// Returns just a file name: main1670.sqlite when that file exists there, else main.sqlite
		// as the fallback.
		if(new File(pathToMainDb).exists())
			result = "main" + getAppId(context) + ".sqlite";
		else
			result = "main.sqlite";
		return result;
	}

	public String getDbFileNameIfDbNotExisting(Context context) {
		// Gives the id-specific name without checking whether the file exists.
		return "main" + getAppId(context) + ".sqlite";
	}

}
