/*
 * Shows a two-level expandable list in which each group row displays the "groupName" value of a
 * map in groups and each child row displays the "cityName" value of a map in childLists. Group
 * index i selects both groups.get(i) and the inner list childLists.get(i), so the two lists must
 * stay parallel, with one inner list per group. Both row kinds inflate the same item layout. Group
 * rows also show an icon that switches between an expanded image and a collapsed image.
 */
package com.beldario.appid1670.binder_module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.appid1670.R;

import java.util.ArrayList;
import java.util.Map;

public class CityExpandableAdapter extends BaseExpandableListAdapter {
    Context context;
    ArrayList<Map<String, String>> groups;
    /**
     * The outer index matches groups. Each inner list holds the child maps of that group, and each
     * child map is read by the key cityName.
     */
    ArrayList<ArrayList<Map<String, String>>> childLists;
    ArrayList<Map<String, String>> topItems;
    public CityExpandableAdapter(Context context,
                                 ArrayList<Map<String, String>> groups,
                                 ArrayList<ArrayList<Map<String, String>>> childLists,
                                 ArrayList<Map<String, String>> topItems) {
        this.context = context;
        this.groups = groups;
        this.childLists = childLists;
        this.topItems = topItems;
    }

    public Object getChild(int groupPosition, int childPosition) {
        // An out-of-range group or child position throws IndexOutOfBoundsException from
        // ArrayList.get.
        return childLists.get(groupPosition).get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        // The child id is only the position within its group, so the first child of every group
        // gets id 0. hasStableIds returns false, so the list does not rely on these ids across
        // data changes.
        return childPosition;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        String cityName = childLists.get(groupPosition).get(childPosition).get("cityName");
        // A row is inflated only when no recycled view is passed in. A recycled row keeps its
        // views and only has its text replaced.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.standart_listview_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.standart_listview_item_text)).setText(cityName);
        return convertView;
    }

    public int getChildrenCount(int groupPosition) {
        return childLists.get(groupPosition).size();
    }

    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    public int getGroupCount() {
        return groups.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.standart_listview_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.standart_listview_item_text)).setText(groups.get(groupPosition).get("groupName"));
        ImageView iconView = (ImageView) convertView.findViewById(R.id.standart_listview_item_icon);
        // Child rows built from the same layout never touch the icon, so only group rows make it
        // visible here.
        iconView.setVisibility(View.VISIBLE);
        // For example, an expanded group shows the expand-more arrow and a collapsed group shows
        // the chevron-right.
        if (isExpanded)
            iconView.setImageResource(R.drawable.ic_expand_more_grey600_24dp);
        else
            iconView.setImageResource(R.drawable.ic_chevron_right_grey600_24dp);
        return convertView;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
