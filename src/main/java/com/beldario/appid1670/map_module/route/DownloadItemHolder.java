/*
 * Holds the four views of one download-list row; DownloadRouteAdapter.getView fills them in.
 */
package com.beldario.appid1670.map_module.route;

import android.widget.Button;
import android.widget.TextView;

class DownloadItemHolder {

    DownloadItemHolder()
    {
    }

    TextView countView;
    TextView descView;
    Button openButton;
    TextView titleView;
}
