/*
 * Lists the offline region ids chosen in RegionBindActivity. Each row shows the name saved under
 * region_bind_activity_name_ followed by the id. An id that never had a name saved shows whatever
 * loadStringPreferences returns for a missing key.
 */
package com.beldario.appid1670.binder_module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid1670.R;
import com.beldario.appid1670.helper.MyPreferencesManager;

import java.util.ArrayList;

public class RegionNameAdapter extends BaseAdapter
{
    Context context;
    TextView textView;
    ArrayList<String> regionIds;
    MyPreferencesManager preferences;

    RegionNameAdapter(Context context, ArrayList<String> regionIds)
    {
        this.context = context;
        this.regionIds = regionIds;
        preferences = new MyPreferencesManager(context);
    }

    @Override
    public int getCount()
    {
        return regionIds.size();
    }// end method getCount

    @Override
    public Object getItem(int position)
    {
        return null;
    }// end method getItem

    @Override
    public long getItemId(int position)
    {
        return 0;
    }// end method getItemId

    @Override
    public View getView(int position, View view, ViewGroup viewGroup)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (view == null)
        {
            // Passing the parent with attachToRoot set to false keeps the row's layout parameters
            // and leaves attaching the row to the list.
            view = inflater.inflate(R.layout.standart_listview_item, viewGroup, false);
        }
        // textView is a field that is reassigned on every call, so it only ever refers to the row
        // bound last.
        textView = (TextView) view.findViewById(R.id.standart_listview_item_text);
        String regionId = regionIds.get(position);
        String name = preferences.loadStringPreferences("region_bind_activity_name_" + regionId);
        textView.setText(name);
        return view;
    }
}// end class RegionNameAdapter
