/*
 * Declares the two callbacks, resume and JSON download, that an implementing activity must
 * provide.
 */
package com.beldario.appid1670.helper;

public interface ActivityInterface {
    void onResume();

    void downloadJSON();
}
