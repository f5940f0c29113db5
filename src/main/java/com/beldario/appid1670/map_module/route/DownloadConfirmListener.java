/*
 * Handles OK on the replace-routes prompt by importing the route carried by the pressed row. The
 * import goes through the adapter that built that row.
 */
package com.beldario.appid1670.map_module.route;

import android.content.DialogInterface;

class DownloadConfirmListener
        implements DialogInterface.OnClickListener
{

    DownloadConfirmListener(DownloadClickListener outer)
    {
        this.outer = outer;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        outer.adapter.handleRouteResponse(outer.routeData);
    }

    final DownloadClickListener outer;
}
