package com.beldario.appid1670.map_module.route;

import android.content.DialogInterface;

/**
 * Cancel does nothing beyond the dialog dismissing itself. Local routes stay untouched.
 */
class DownloadCancelListener
        implements android.content.DialogInterface.OnClickListener
{

    DownloadCancelListener(DownloadClickListener downloadclicklistener)
    {
        outer = downloadclicklistener;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
    }

    final DownloadClickListener outer;
}
