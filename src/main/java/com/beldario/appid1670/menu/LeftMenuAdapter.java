/*
 * Adapts a SparseArray of item maps to the drawer list. Each row is a standart_listview_item
 * showing the map's 'item_name', and a row's id is simply its position.
 */
package com.beldario.appid1670.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid1670.R;
import com.beldario.appid1670.helper.SubActivity;

import java.util.HashMap;

import android.util.SparseArray;

/**
 * Rows of the left drawer, one per menu item keyed 0..n-1, showing item_name.
 */
public class LeftMenuAdapter extends BaseAdapter {
    final SubActivity activity;
    final SparseArray<HashMap<String, String>> items;

    public LeftMenuAdapter(SubActivity activity, SparseArray<HashMap<String, String>> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // SparseArray.get looks up by key, not by index. The position therefore matches an item
        // only while the keys run 0..n-1 with no gaps; a missing key gives null.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // A recycled row is reused as it is, since the text below is set again on every call.
            view = LayoutInflater.from(activity).inflate(R.layout.standart_listview_item, parent, false);
        }
        ((TextView) view.findViewById(R.id.standart_listview_item_text)).setText(items.get(position).get("item_name"));
        return view;
    }
}
