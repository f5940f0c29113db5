/*
 * Shows one product page. onCreate sets the layout, disables the drawer indicator and calls
 * downloadJSON, which starts MyTaskGet on the "url" intent extra. showProduct takes the parsed
 * product object, stores it in productData, fills in the image, title, price and special price,
 * and adds one ProductPageButton per product_buttons entry to the footer. Those buttons call back
 * into toggleInfoPanel and addToCart, which both read productData, so they depend on showProduct
 * having run with a non-null result. Cart rows are kept in the Orders table of the database file
 * named by Settings.
 */
package com.beldario.appid1670.catalog_module;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.beldario.appid1670.R;
import com.beldario.appid1670.database.Orders;
import com.beldario.appid1670.helper.ActivityInterface;
import com.beldario.appid1670.helper.ColorsManager;
import com.beldario.appid1670.helper.Helper;
import com.beldario.appid1670.helper.MyActivity;
import com.beldario.appid1670.helper.MyTaskGet;
import com.beldario.appid1670.helper.Settings;
import com.beldario.appid1670.menu.MenuRefresher;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ProductPageActivity extends MyActivity implements ActivityInterface {
    final String tag = "ProductPageActivity";

    /**
     * Holds the panel switched by toggleInfoPanel. It is assigned in showProduct, so it is null
     * until a product has been shown.
     */
    LinearLayout paramsLayout;
    /**
     * Product JSON from the last successful showProduct call. addToCart and toggleInfoPanel read
     * it without null checks.
     */
    JSONObject productData;

    private boolean isInCart(String product_id)
    {
        Settings settings = new Settings();
        String dbName = settings.getDbFileName(this);
        Orders orders = new Orders(this, dbName);
        // Returns true when at least one Orders row has this product_id. Only the product_id
        // column is selected, because only the row count matters.
        return orders.select(new String[]{"product_id"}, "product_id=?", new String[]{product_id}).size() > 0;
    }

    public void addToCart() {
        // A product already in the cart is not inserted again. Instead an alert says it is already
        // in the cart, and the alert's OK button only closes the dialog.
        if (!isInCart(productData.get("product_id").toString())) {
            Settings settings = new Settings();
            String dbName = settings.getDbFileName(this);
            Orders orders = new Orders(this, dbName);
            ContentValues cv = new ContentValues();
            cv.put("product_id", productData.get("product_id").toString());
            cv.put("product_name", productData.get("product_name").toString());
            cv.put("price", productData.get("product_price").toString());
            // A new cart row starts with amount 1 and sent 0. The price comes from product_price
            // and the icon from product_pic, and product_id, product_name, product_price and
            // product_pic must all be present or toString throws.
            cv.put("amount", 1);
            cv.put("sent", 0);
            cv.put("icon_url", productData.get("product_pic").toString());
            orders.insert(cv);
        }
        else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage("Товар уже добавлен в корзину!");
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });
            dialog.show();
        }
        // The options menu is refreshed after either branch. MenuRefresher is called only on
        // Honeycomb (API 11) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            MenuRefresher.refresh(this);
        }
    }

    /**
     * The result must be the product object itself or null, or the cast fails. The picture, special price,
     * price and name are optional. Each product_buttons entry must have name, icon and type.
     */
    public void showProduct(Object result) {
        Log.d(tag, "loadMyView");
        // A failed load (null) leaves the page empty.
        if (result == null)
            return;
        productData = (JSONObject) result;

        ImageView imageView = (ImageView) findViewById(R.id.product_page_image);
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Initializes the shared ImageLoader singleton only if no other screen has done so yet.
        if (!imageLoader.isInited())
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .build();
        Object pic = productData.get("product_pic");
        if (pic != null)
            imageLoader.displayImage(pic.toString(), imageView, mDisplayImageOptions);
        LinearLayout bottomPanel = (LinearLayout) findViewById(R.id.product_page_bottom_footer);
        // Alpha 150 of 255 makes the footer a semi-transparent black over the product image.
        bottomPanel.setBackgroundColor(Color.argb(150, 0, 0, 0));
        JSONArray buttons = (JSONArray) productData.get("product_buttons");
        if (buttons != null) {
            for (int i = 0; i < buttons.size(); i++) {
                JSONObject button = (JSONObject) buttons.get(i);
                bottomPanel.addView(new ProductPageButton(this, button.get("name").toString(), button.get("icon").toString(), button.get("type").toString()));
            }
        }
        paramsLayout = (LinearLayout) findViewById(R.id.product_page_params);
        // The parameters panel starts hidden. Only toggleInfoPanel makes it visible.
        paramsLayout.setVisibility(View.GONE);
        paramsLayout.setBackgroundColor(Color.argb(150, 0, 0, 0));

        TextView titleView = (TextView) findViewById(R.id.product_page_title);
        TextView priceView = (TextView) findViewById(R.id.product_page_price);
        TextView specialPriceView = (TextView) findViewById(R.id.product_page_special_price);
        LinearLayout line = (LinearLayout) findViewById(R.id.product_page_line);
        Object specialPrice = productData.get("product_special_price");
        ColorsManager cm = new ColorsManager(this);
        // The special price is shown only when it is present and non-empty, for example "990". A
        // null or "" value hides both the red line and the field.
        if (specialPrice!=null&&!specialPrice.toString().equals("")) {
            line.setBackgroundColor(Color.RED);
            specialPriceView.setTextColor(Color.argb(125, 255, 255, 255));
            specialPriceView.setBackgroundColor(cm.getTitleColor());
            specialPriceView.setText(specialPrice.toString());
        }
        else {
            line.setVisibility(View.GONE);
            specialPriceView.setVisibility(View.GONE);
        }
        Object price = productData.get("product_price");
        // A missing product_price becomes "", so the same empty check hides the price view.
        String priceStr = "";
        if (price!=null)
            priceStr = price.toString();
        if (priceStr.equals(""))
            priceView.setVisibility(View.GONE);
        else {
            priceView.setTextColor(Color.argb(125, 255, 255, 255));
            priceView.setBackgroundColor(cm.getTitleColor());
            priceView.setText(priceStr);
        }
        titleView.setTextColor(Color.argb(125, 255, 255, 255));
        titleView.setBackgroundColor(cm.getTitleColor());
        Object title = productData.get("product_name");
        if (title != null)
            titleView.setText(title.toString());
    }

    /**
     * Rebuilds paramsLayout for the mode "product_info", with one scrollable white text per
     * product_parameters entry showing that entry's title. For "product_description" it builds a
     * single scrollable text holding product_text. In every case it then flips the panel between
     * GONE and VISIBLE. Any other mode only flips the visibility.
     */
    public void toggleInfoPanel(String mode) {
        if (mode.equals("product_info")) {
            paramsLayout.removeAllViews();
            JSONArray parameters = (JSONArray) productData.get("product_parameters");
            for (int i=0;i<parameters.size();i++) {
                JSONObject param = (JSONObject) parameters.get(i);
                ScrollView scroll = new ScrollView(this);
                scroll.setScrollbarFadingEnabled(false);
                TextView text = new TextView(this);
                text.setText(param.get("title").toString());
                text.setTextColor(Color.WHITE);
                // The padding is 10 dp passed through Helper.dipToPixels and truncated to an int.
                // Parameter rows get half of that on top and bottom.
                int padding = (int) Helper.dipToPixels(this, 10f);
                text.setPadding(padding, padding / 2, padding, padding / 2);
                scroll.addView(text);
                paramsLayout.addView(scroll);
            }
        }
        if (mode.equals("product_description")) {
            paramsLayout.removeAllViews();
            ScrollView scroll = new ScrollView(this);
            scroll.setScrollbarFadingEnabled(false);
            TextView text = new TextView(this);
            text.setText(productData.get("product_text").toString());
            text.setTextColor(Color.WHITE);
            int padding = (int) Helper.dipToPixels(this, 10f);
            text.setPadding(padding, padding, padding, padding);
            scroll.addView(text);
            paramsLayout.addView(scroll);
        }
        // The content is rebuilt before the toggle. Pressing the same button twice therefore shows
        // the panel and then hides it. Pressing the other button while the panel is open loads the
        // other content and hides the panel.
        if (paramsLayout.getVisibility() == View.GONE)
            paramsLayout.setVisibility(View.VISIBLE);
        else
            paramsLayout.setVisibility(View.GONE);
    }

    @Override
    public void downloadJSON() {
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        MyTaskGet myGet = new MyTaskGet(this, tag);
        // With no "url" extra, no request starts and the page stays empty.
        if (url != null)
            myGet.execute(url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_page);
        // The drawer toggle is bound to the product_page_drawer layout, with its indicator turned
        // off.
        mDrawerToggle = new ActionBarDrawerToggle(this, (DrawerLayout) findViewById(R.id.product_page_drawer), R.string.app_name, R.string.app_name);
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        downloadJSON();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(tag, "onResume");
    }
}
