/*
 * Binds one search result's fields to a view click. The values are captured at construction and
 * passed unchanged to parent.selectResult on each click.
 */
package com.beldario.appid1670.map_module.easymap;

import android.view.View;

class ResultClickListener implements View.OnClickListener {
    final MapActivityBase parent;
    final String name;
    final String address;
    final String serverId;
    final String mapId;
    final String lat;
    final String lng;

    ResultClickListener(MapActivityBase activity, String name, String address, String server_id, String map_id, String lat, String lng) {
        this.parent = activity;
        this.name = name;
        this.address = address;
        this.serverId = server_id;
        this.mapId = map_id;
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public void onClick(View v) {
        parent.selectResult(name, address, serverId, mapId, lat, lng);
    }
}
