/*
 * Turns a JSON array of objects into list rows. Each row shows the object's "name" and picks one
 * of two icons depending on whether the app named in its "package" field is installed. Taps are
 * handed to BinderItemClickListener together with this adapter and the row's object.
 */
package com.beldario.appid1670.binder_module;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.appid1670.R;
import com.beldario.appid1670.helper.Helper;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class BinderListAdapter extends BaseAdapter
{
    Context context;
    JSONArray items;

    public BinderListAdapter(Context context, JSONArray items)
    {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }// end method getCount

    @Override
    public Object getItem(int position)
    {
        // No row object or id is exposed here, so code that needs a row's data must read items by
        // position.
        return null;
    }// end method getItem

    @Override
    public long getItemId(int position)
    {
        return 0;
    }// end method getItemId

    @Override
    public View getView(int position, View itemView, ViewGroup viewGroup)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (itemView == null)
        {
            // Recycled rows are reused as they are. New rows are inflated without a parent, so the
            // root layout parameters of the item layout are not applied.
            itemView = inflater.inflate(R.layout.binder_listview_item, null);
        }
        JSONObject item = (JSONObject) items.get(position);
        // for debug
        Log.d("BinderListAdapter", "item= " + item);
        //----
        TextView textView = (TextView) itemView.findViewById(R.id.binder_listview_item_text);
        // The "name" and "package" keys must both be present, because toString is called on their
        // values directly.
        textView.setText(item.get("name").toString());
        final ImageView imageView = (ImageView) itemView.findViewById(R.id.binder_listview_item_icon);
        boolean is_installed = Helper.isPackageInstalled(item.get("package").toString(), context);
        if (is_installed)
        {
            imageView.setImageResource(R.drawable.abc_cab_background_top_material);
        }
        else
        {
            imageView.setImageResource(R.drawable.abc_cab_background_internal_bg);
        }
        // A new listener is attached on every bind, so a recycled row always carries the item for
        // its current position.
        itemView.setOnClickListener(new BinderItemClickListener(this, item));
        return itemView;
    }// end method getView
}// end class BinderListAdapter
