/*
 * Declares start and stop lifecycle hooks for implementers to supply.
 */
package com.beldario.appid1670.network;

/**
 * Robospice
 */
public interface RobospiceInterface {
    void onStart();
    void onStop();
}
