package com.beldario.appid1670.map_module.contact_page;

import android.content.Intent;
import android.view.View;

import com.google.b.a.a.ak;

class ContactPage$2 implements View.OnClickListener {
    final ContactPage page;

    ContactPage$2(ContactPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        page.tracker.a(ak.a
                ("contact page", "share press", "share press", null).a());

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // Shares text in the form "name (latitude, longitude)", for example "Cafe (55.7, 37.6)".
        // Missing values appear as "null".
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                page.activity.pages[page.position].data.get("name")
                        + " ("
                        + page.activity.pages[page.position].data
                                .get("latitude")
                        + ", "
                        + page.activity.pages[page.position].data
                                .get("longitude")
                        + ")");

        sendIntent.setType("text/plain");
        // Started directly, without a chooser.
        page.activity.startActivity(sendIntent);
    }
}
