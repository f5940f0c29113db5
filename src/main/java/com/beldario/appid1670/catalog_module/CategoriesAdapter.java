/*
 * Renders each JSON object of a catalogue array as a product tile with a title, a price, an
 * optional special price and an image loaded from "pic_url". Tapping a tile opens the item's
 * "item_url" through IntentChooser as a product page. Every getView call rebuilds the tile's
 * pressed, focused and normal background, applies the ColorsManager title color to the text fields
 * and initializes the shared ImageLoader if needed. Each item must hold non-null "special_price",
 * "price", "title", "pic_url" and "item_url" values, because each one is read through toString
 * without a null check.
 */
package com.beldario.appid1670.catalog_module;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.beldario.appid1670.R;
import com.beldario.appid1670.helper.ColorsManager;
import com.beldario.appid1670.helper.IntentChooser;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class CategoriesAdapter extends BaseAdapter {
    /**
     * Log tag used by getCount and getView.
     */
    final String tag = "CategoriesAdapter";
    Context context;
    JSONArray categories;
    private View currentView;

    public CategoriesAdapter(Context c, JSONArray categories) {
        this.context = c;
        this.categories = categories;
    }

    @Override
    public int getCount() {
        Log.d(tag, "array.size()= " + categories.size());
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    ImageView image;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(tag, "getView");
        // A recycled row is reused when one is given. Otherwise a fresh row is inflated without a
        // parent.
        currentView = convertView;
        LayoutInflater vi = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (currentView == null)
            currentView = vi.inflate(R.layout.products_listview_item, null);
        TextView titleView = (TextView) currentView.findViewById(R.id.products_listview_title);
        image = (ImageView) currentView.findViewById(R.id.products_listview_image);
        RelativeLayout mainLayout = (RelativeLayout)currentView.findViewById(R.id.products_listview_main);
        TextView priceView = (TextView) currentView.findViewById(R.id.products_listview_price);
        TextView specialPriceView = (TextView) currentView.findViewById(R.id.products_listview_special_price);
        LinearLayout line = (LinearLayout) currentView.findViewById(R.id.products_listview_line);
        // StateListDrawable matches states in the order they were added. The pressed and focused
        // entries must therefore come before the empty state set, which matches any state and acts
        // as the gray normal fallback.
        StateListDrawable bg = new StateListDrawable();
        ShapeDrawable pressedShape = new ShapeDrawable(new RectShape());
        pressedShape.getPaint().setColor(Color.DKGRAY);
        bg.addState(new int[]{android.R.attr.state_pressed}, pressedShape);
        ShapeDrawable focusedShape = new ShapeDrawable(new RectShape());
        focusedShape.getPaint().setColor(Color.DKGRAY);
        bg.addState(new int[]{android.R.attr.state_focused}, focusedShape);
        ShapeDrawable normalShape = new ShapeDrawable(new RectShape());
        normalShape.getPaint().setColor(Color.GRAY);
        bg.addState(new int[]{}, normalShape);
        mainLayout.setBackgroundDrawable(bg);
        final JSONObject item = (JSONObject) categories.get(position);
        ColorsManager cm = new ColorsManager(context);
        // An empty special price hides both the strike line and the special price field; any other
        // value shows both, with the line colored red. Both branches set visibility explicitly, so
        // a recycled row does not keep the previous item's state.
        if (item.get("special_price").toString().equals(""))
        {
            line.setVisibility(View.GONE);
            specialPriceView.setVisibility(View.GONE);
        }
        else {
            line.setVisibility(View.VISIBLE);
            specialPriceView.setVisibility(View.VISIBLE);
            line.setBackgroundColor(Color.RED);
            // Alpha 125 of 255 gives white text at roughly half opacity over the title color
            // background.
            specialPriceView.setTextColor(Color.argb(125, 255, 255, 255));
            specialPriceView.setBackgroundColor(cm.getTitleColor());
            specialPriceView.setText(item.get("special_price").toString());
        }
        String priceStr = item.get("price").toString();
        // The price follows the same rule as the special price: an empty string hides the view,
        // and any other value shows it in the title style.
        if (priceStr.equals(""))
            priceView.setVisibility(View.GONE);
        else {
            priceView.setVisibility(View.VISIBLE);
            priceView.setTextColor(Color.argb(125, 255, 255, 255));
            priceView.setBackgroundColor(cm.getTitleColor());
            priceView.setText(priceStr);
        }
        titleView.setTextColor(Color.argb(125, 255, 255, 255));
        titleView.setBackgroundColor(cm.getTitleColor());
        titleView.setText(item.get("title").toString());
        ImageLoader imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton that must be initialized before displayImage.
        // This check skips init once any screen has already done it.
        if (!imageLoader.isInited())
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .build();
        // Memory caching lets a row scrolled back into view show its picture without fetching it
        // again. The anonymous listener overrides no callbacks.
        imageLoader.displayImage(item.get("pic_url").toString(), image, mDisplayImageOptions, new SimpleImageLoadingListener() {});
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // item is captured as final, so the click opens the item_url of the position this
                // row was last bound to. The last argument passed is an empty string.
                new IntentChooser(context, "product_page", item.get("item_url").toString(), "");
            }
        });
        return currentView;
    }
}
