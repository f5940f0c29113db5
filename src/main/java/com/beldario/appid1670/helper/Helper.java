/*
 * Gathers static utilities for views, file copying, unit conversion, logging, package checks,
 * activity restarts and screen classification, plus two instance methods that use an activity or
 * the stored context. getMyLog hands out one shared logger that also writes to a log file on
 * external storage, and DownloadHelper takes its logger from here.
 */
package com.beldario.appid1670.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.beldario.appid1670.start.MainStart;
import com.beldario.appid1670.start.StartActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class Helper {
    final String LOG_TAG = "Helper";

    Context context;
    /**
     * Set by the first call to getMyLog and returned to every later caller.
     */
    static Logger log;

    public Helper(Context context){
        this.context = context;
    }

    public static void cleanView(ViewGroup viewGroup){
        // Does nothing for a null or empty group; an exception during removal is printed and
        // swallowed.
        if( viewGroup!=null && viewGroup.getChildCount()>0 )
            try {
                viewGroup.removeViews(0, viewGroup.getChildCount());
            } catch (Exception e){
                e.printStackTrace();
            }
    }

    /**
     * Creates destFile if absent; opening the output stream then truncates it, and transferFrom
     * copies source.size() bytes from position 0. Both channels are closed in finally, and if
     * opening the source throws, the destination is never opened.
     */
    public static void copyFile(File sourceFile, File destFile) throws IOException {
        if(!destFile.exists()) {
            destFile.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            destination.transferFrom(source, 0, source.size());
        }
        finally {
            if(source != null) {
                source.close();
            }
            if(destination != null) {
                destination.close();
            }
        }
    }

    /**
     * Converts by screen density: 16 dip at a density of 2.0 gives 32 pixels.
     */
    public static float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    /**
     * The first caller's name fixes the logger, and later names are ignored. The file handler
     * keeps a single file of about 1,000,000 bytes at most. If it cannot be created, the error is
     * logged and the logger is returned without it.
     */
    public static Logger getMyLog(String name){
        Logger result;
        if(log!=null){
            result = log;
        } else {
            log = Logger.getLogger(name);
            FileHandler fh;
            try {
                fh = new FileHandler(Environment.getExternalStorageDirectory() + "/mobotex/log.txt", 1000000, 1);
                fh.setFormatter(new SimpleFormatter());
                log.addHandler(fh);
            } catch (SecurityException e) {
                log.log(Level.SEVERE, "SecurityException", e);
            } catch (IOException e) {
                log.log(Level.SEVERE, "IOException", e);
            }
            result = log;
        }
        return result;
    }

    /**
     * Requires an Activity; any other Context fails the cast with ClassCastException.
     */
    public static int getScreenHeight(Context context){
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }

    /**
     * Only NameNotFoundException is taken to mean not installed; other exceptions propagate.
     */
    public static boolean isPackageInstalled(String packagename, Context context) {
        boolean result;
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            result = true;
        } catch (PackageManager.NameNotFoundException e) {
            result = false;
        }
        return result;
    }

    /**
     * Only starts a new activity; the calling one is not finished.
     */
    public static void restartActivity(Context context){
        context.startActivity(new Intent(context, StartActivity.class));
    }

    public static void restartApp(Context context){
        context.startActivity(new Intent(context, MainStart.class));
    }

    /**
     * Uses the smaller side in dp. For example, 1200x1920 pixels at density 2.0 gives 600x960 dp,
     * and since 600 is not above 600, the result is 0. Both limits are strict.
     */
    public int checkDeviceType(Activity activity){
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels;
        float den = displaymetrics.density;
        float dpheight = height/den;
        float dpwidth = width/den;

        float smallestWidth = Math.min(dpwidth, dpheight);

        // 0 = phone, 7 = 7-inch tablet, 10 = large tablet
        int result = 0;
        if(smallestWidth>720) {
            result = 10;
        } else if(smallestWidth>600){
            result = 7;
        }

        return result;
    }

    /**
     * Same conversion as dipToPixels, using the context passed to the constructor.
     */
    public float dipToPixel(float dipValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics());
    }
}
