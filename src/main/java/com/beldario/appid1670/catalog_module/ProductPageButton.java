/*
 * Builds one footer button for the product page as an 85 by 50 dp vertical LinearLayout, with a 40
 * dp icon above a 12 sp white caption. The icon is loaded from the given URL when one is set;
 * otherwise it is picked from built-in drawables by type. Clicks dispatch on the same type: the
 * two info types toggle the activity's info panel, "make_call" starts a call through IntentChooser
 * and "busket" adds the product to the cart. For the panel and cart types the context must be a
 * ProductPageActivity, because it is cast to one on click.
 */
package com.beldario.appid1670.catalog_module;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.beldario.appid1670.R;
import com.beldario.appid1670.helper.Helper;
import com.beldario.appid1670.helper.IntentChooser;

public class ProductPageButton extends LinearLayout {
    final String tag = "ProductPageBottomButton";

    public ProductPageButton(final Context context,
                             final String title,
                             final String icon,
                             final String type)
    {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        // Width 85 and height 50 are both passed through Helper.dipToPixels and truncated to int.
        ViewGroup.LayoutParams params = new LayoutParams((int) Helper.dipToPixels(context, 85f), (int) Helper.dipToPixels(context, 50f));
        setLayoutParams(params);

        ImageView imageView = new ImageView(context);
        // A remote icon, cached in memory and on disk, takes precedence over the type's default
        // drawable. An unknown type with no icon leaves the ImageView empty.
        if (icon!=null&&!icon.equals("")) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoader imageLoader = ImageLoader.getInstance();
            if (!imageLoader.isInited())
                imageLoader.init(ImageLoaderConfiguration.createDefault(context));
            DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            imageLoader.displayImage(icon, imageView, mDisplayImageOptions);
        }
        else {
            if (type.equals("product_info"))
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_storage));
            if (type.equals("product_description"))
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_about_white));
            if (type.equals("make_call"))
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_call));
            if (type.equals("busket"))
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_shopping_cart));
        }
        int icon_size = (int) Helper.dipToPixels(context, 40f);
        // Weight 1 gives the icon any height left over after the caption in the vertical layout.
        ViewGroup.LayoutParams iconLayoutParams = new LayoutParams(icon_size, icon_size, 1f);
        addView(imageView, iconLayoutParams);
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setText(title);
        textView.setTextSize(12);
        textView.setTextColor(Color.WHITE);
        addView(textView);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The type strings all differ, so at most one of these branches runs. An unknown
                // type only writes the log line.
                if (type.equals("product_info"))
                    ((ProductPageActivity)context).toggleInfoPanel(type);
                if (type.equals("product_description"))
                    ((ProductPageActivity)context).toggleInfoPanel(type);
                if (type.equals("make_call"))
                    new IntentChooser(context, "call", null, "");
                if (type.equals("busket"))
                    ((ProductPageActivity)context).addToCart();
                Log.d(tag, "type= "+type);
            }
        });
    }
}
