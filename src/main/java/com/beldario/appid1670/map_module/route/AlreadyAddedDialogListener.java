/*
 * Handles the OK button of the dialog saying a point is already in a route. Clicking it does
 * nothing beyond the dialog's default dismissal.
 */
package com.beldario.appid1670.map_module.route;

import android.content.DialogInterface;

class AlreadyAddedDialogListener
        implements DialogInterface.OnClickListener
{

    AlreadyAddedDialogListener(FavoriteRoutesAdapter adapter)
    {
        this.adapter = adapter;
    }

    public void onClick(DialogInterface dialog, int which)
    {
    }

    final FavoriteRoutesAdapter adapter;
}
