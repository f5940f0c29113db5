/*
 * Shows a flat list of JSON objects, one row per array element, with each element's "name" as the
 * row text. A row is marked as selected by showing its icon only when its position equals
 * selectedIndex. Rows are recycled from convertView and refilled on every call.
 */
package com.beldario.appid1670.binder_module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.appid1670.R;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class SelectionListAdapter extends BaseAdapter {
    Context context;
    JSONArray items;
    TextView titleView;
    ImageView iconView;
    /**
     * Position of the marked row. A value outside 0..size-1, such as -1, leaves every icon
     * invisible.
     */
    int selectedIndex;

    public SelectionListAdapter(Context context,
                                JSONArray items,
                                int selectedIndex) {
        this.context = context;
        this.items = items;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View vi = convertView;
        if (vi == null)
            vi = inflater.inflate(R.layout.standart_listview_item, parent, false);
        titleView = (TextView) vi.findViewById(R.id.standart_listview_item_text);
        iconView = (ImageView) vi.findViewById(R.id.standart_listview_item_icon);
        // INVISIBLE rather than GONE keeps the icon's space, so row texts stay aligned whether or
        // not a row is the selected one.
        if (position == selectedIndex)
            iconView.setVisibility(View.VISIBLE);
        else
            iconView.setVisibility(View.INVISIBLE);
        JSONObject data = (JSONObject) items.get(position);
        // A null element or a missing "name" leaves whatever text a recycled row already held.
        if (data != null) {
            Object title = data.get("name");
            if (title != null)
                titleView.setText(title.toString());
        }
        return vi;
    }
}
