/*
 * Cancel handler for the contact page's delete confirmation. Its click does nothing, so the
 * favorite stays as it is.
 */
package com.beldario.appid1670.map_module;

import android.content.DialogInterface;

class ContactDeleteCancelListener implements DialogInterface.OnClickListener {

    final ContactFavoriteClickListener parent;

    ContactDeleteCancelListener(ContactFavoriteClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
