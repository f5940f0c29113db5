package com.beldario.appid1670.map_module.route;

import android.content.DialogInterface;

/**
 * OK on the already-added notice does nothing. The dialog only dismisses itself.
 */
class AlreadyAddedDialogListener
        implements android.content.DialogInterface.OnClickListener
{

    AlreadyAddedDialogListener(FavoriteRoutesAdapter favoriterouteadapter)
    {
        adapter = favoriterouteadapter;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
    }

    final FavoriteRoutesAdapter adapter;
}
