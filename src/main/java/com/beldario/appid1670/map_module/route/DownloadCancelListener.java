/*
 * Handles the cancel button of the prompt that asks before routes are replaced. It does nothing,
 * so existing route days stay and the dialog simply closes.
 */
package com.beldario.appid1670.map_module.route;

import android.content.DialogInterface;

class DownloadCancelListener
        implements DialogInterface.OnClickListener
{

    DownloadCancelListener(DownloadClickListener outer)
    {
        this.outer = outer;
    }

    public void onClick(DialogInterface dialog, int which)
    {
    }

    final DownloadClickListener outer;
}
