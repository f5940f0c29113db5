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

public class BinderListAdapter extends BaseAdapter
{
    Context context;
    org.json.simple.JSONArray items;

    public BinderListAdapter(Context context, org.json.simple.JSONArray items)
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
    public Object getItem(int key)
    {
        return null;
    }// end method getItem

    @Override
    public long getItemId(int p1)
    {
        return 0;
    }// end method getItemId

    @Override
    public View getView(int position, View itemView, ViewGroup viewGroup)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        if (itemView == null)
        {
            itemView = inflater.inflate(R.layout.binder_listview_item, null);
        }
        org.json.simple.JSONObject item = (org.json.simple.JSONObject) items.get(position);
        // for debug
        Log.d("BinderListAdapter", "item= " + item);
        //----
        TextView textView = (TextView) itemView.findViewById(R.id.binder_listview_item_text);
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
        itemView.setOnClickListener(new BinderItemClickListener(this, item));
        return itemView;
    }// end method getView
}// end class BinderListAdapter
