/*
 * Maps an action string to an Android launch: the constructor does all the work, building an
 * Intent for an in-app screen or for a web, market, mail or phone URI, and starting it at once.
 * The if-blocks run in sequence and each may overwrite intent, but every action string they test
 * is distinct, so at most one block builds it. There are three endings: routing_from_easy_map
 * starts for a result and stops, email opens a chooser and stops, and every other action goes
 * through one shared launch step and, when nothing was built, a dialog.
 */
package com.beldario.appid1670.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.beldario.appid1670.R;
import com.beldario.appid1670.billing.BillingActivity;
import com.beldario.appid1670.binder_module.NewBindActivity;
import com.beldario.appid1670.binder_module.RegionBindActivity;
import com.beldario.appid1670.catalog_module.ProductPageActivity;
import com.beldario.appid1670.catalog_module.ProductsActivity;
import com.beldario.appid1670.flights.FlightsSearchActivity;
import com.beldario.appid1670.images.ImageActivity;
import com.beldario.appid1670.invitation.InvitationMapActivity;
import com.beldario.appid1670.map_module.CategoriesListActivity;
import com.beldario.appid1670.map_module.FavoriteMapActivity;
import com.beldario.appid1670.map_module.MapActivity;
import com.beldario.appid1670.map_module.RoutingActivity;
import com.beldario.appid1670.map_module.contact_page.ContactActivity;
import com.beldario.appid1670.map_module.easymap.EasyMapActivity;
import com.beldario.appid1670.map_module.route.RouteActivity;
import com.beldario.appid1670.preferences.SettingsActivity;
import com.beldario.appid1670.text_module.StaticPageActivity;
import com.beldario.appid1670.web_module.WebActivity;

public class IntentChooser {
	final String LOG_TAG = "IntentChooser";

	/**
	 * context must be an Activity for routing_from_easy_map, and action must be non-null because
	 * every branch calls equals on it; data and title may be null.
	 */
	public IntentChooser(Context context, String action, String data,String title) {
		
		Log.d(LOG_TAG,action);
		Intent intent = null;

		// Without data no link intent is built, so a link action with null data ends in the dialog
		// at the end.
		if (action.equals("link") && data != null){
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
		}

		if(action.equals("static")){
			intent = new Intent(context, StaticPageActivity.class);
		}

		// Only this test ignores case, so Search or SEARCH also open the map with its search
		// shown.
		if(action.equalsIgnoreCase("search")){
			intent = new Intent(context, MapActivity.class);
			intent.putExtra("isNeedShowSearch", true);
			intent.putExtra("backToMainMenu", true);
		}
		if(action.equals("favorites")){
			intent = new Intent(context, FavoriteMapActivity.class);
			intent.putExtra("map_trigger", "list");
		}

        if(action.equals("route")){
            intent = new Intent(context, RouteActivity.class);
            intent.putExtra("map_trigger", "list");
        }
        if(action.equals("map")){
			intent = new Intent(context, MapActivity.class);
		}
		if(action.equals("flights")){
			intent = new Intent(context, FlightsSearchActivity.class);
		}
		if(action.equals("picture")){
			intent = new Intent(context, ImageActivity.class);
		}
		if(action.equals("invitation")){
			intent = new Intent(context, InvitationMapActivity.class);
		}
        if(action.equals("add_company")){
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://directory.example/client/reg"));
        }

        if(action.equals("map_editable")){
			intent = new Intent(context, FavoriteMapActivity.class);
			intent.putExtra("map_trigger", "online_map");
		}


		if(action.equals("apps_relations")){
			intent = new Intent(context, NewBindActivity.class);
		}
		if(action.equals("easy_apps_relations")){
			intent = new Intent(context, RegionBindActivity.class);
		}


		if(action.equals("settings")){
			intent = new Intent(context, SettingsActivity.class);
		}


		if(action.equals("product")){
			intent = new Intent(context, ProductsActivity.class);
		}

        // Request code 6546 lets the calling activity recognise the routing result in
        // onActivityResult; this path skips the url and title extras and the dialog.
        if (action.equals("routing_from_easy_map")){
            ((Activity)context).startActivityForResult(new Intent(context, RoutingActivity.class),6546);
        }else {
            if (action.equals("routing")){
                intent = new Intent(context, RoutingActivity.class);
            }

			if(action.equals("product_page")){
				intent = new Intent(context, ProductPageActivity.class);
			}

			if(action.equals("mymap")){
				intent = new Intent(context, FavoriteMapActivity.class);
			}
			
			if(action.equals("webview")){
				intent = new Intent(context, WebActivity.class);
			}

			if(action.equals("categories_list")){
				intent = new Intent(context, CategoriesListActivity.class);
			}
			
			if(action.equals("contact")){
				intent = new Intent(context, ContactActivity.class);
			}
			if(action.equals("main")){
				intent = new Intent(context, EasyMapActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP brings back an existing EasyMapActivity and closes the
				// activities above it, instead of stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}

	        if(action.equals("review")){
				String app_package_id = context.getPackageName(); // получаем имя пакета
				intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id="
								+ app_package_id));
			}

			if(action.equals("link_to_single_guide")){
				intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id="
								+ data));
			}

			if(action.equals("contact_us")){
				intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
						"mailto", data, null));
				intent.putExtra(Intent.EXTRA_SUBJECT, "Вопрос по гиду");
			}

			// The number comes from the telephone preference, which is read twice; when it is
			// unset the value is an empty string, giving the bare URI tel:.
			if(action.equals("call")){
				intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:"
						+ new MyPreferencesManager(context).loadStringPreferences("telephone"))); // получаем из настроек номер

				Log.d(LOG_TAG, "Звоним по номеру: "
						+ new MyPreferencesManager(context).loadStringPreferences("telephone"));
			}
			if(action.equals("tel")){
				intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:"
						+ data));
			}
			// Email is started through a chooser here and never reaches the shared launch step or
			// the dialog in the else branch.
			if(action.equals("email")){
				Intent mailIntent = new Intent(Intent.ACTION_SEND);
				mailIntent.setType("plain/text");
				mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{data});
				mailIntent.putExtra(Intent.EXTRA_SUBJECT, "Вопрос отправлен из мобильного приложения");
				mailIntent.setType("text/plain");
				context.startActivity(Intent.createChooser(mailIntent,
						"Отправка письма..."));
			}
			else {
				if (action.equals("site")){
					Uri siteUri = null;
					// Any exception from parsing leaves siteUri null, so no intent is built and
					// the dialog appears.
					try {
						siteUri = Uri.parse(data);
					} catch (Exception e) {
					}
					if (siteUri != null){
						intent = new Intent(Intent.ACTION_VIEW,siteUri);
					}
				}
				if (action.equals("premium_access")){
					intent = new Intent(context, BillingActivity.class);
				}

				// An intent is started only if some installed activity resolves it; an intent that
				// is built but cannot be resolved is dropped with no dialog. The url and title
				// extras are added to every launched intent, external ones included.
				if (intent != null && intent.resolveActivity(context.getPackageManager()) != null) {
					if(data!=null)
						intent.putExtra("url",data); //для ссылки на страницу или файл
					if(title!=null)
						intent.putExtra("title",title);
					try {
						Log.d(LOG_TAG, "Start Activity");
						context.startActivity(intent);
					}catch(ActivityNotFoundException e){
						Log.d(LOG_TAG, "ActivityNotFoundException");
					}
				}

	            // Reached when no branch built an intent, for example for an unknown action or a
	            // link without data; the OK button has no action of its own.
	            if(intent == null && !action.equals("search")){
	                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
	                dialog.setMessage(context.getString(R.string.start_update_requited));
	                dialog.setPositiveButton(context.getResources().getString(R.string.default_ok), new DialogInterface.OnClickListener() {

	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {

	                    }
	                });
	                dialog.show();
	            }
	        }
        }
	}
}
