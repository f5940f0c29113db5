package com.beldario.appid1670.map_module.route;

import android.content.DialogInterface;

/**
 * OK on the overwrite warning. Replaces the local route days with the chosen route.
 */
class DownloadConfirmListener
        implements android.content.DialogInterface.OnClickListener
{

    DownloadConfirmListener(DownloadClickListener downloadclicklistener)
    {
        outer = downloadclicklistener;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        outer.adapter.handleRouteResponse(outer.routeData);
    }

    final DownloadClickListener outer;
}
