/*
 * Fling listener that reports vertical swipes with a toast and consumes nothing, since onFling
 * always returns false.
 */
package com.beldario.appid1670.helper;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
    private static final String LOG_TAG = "MyGestureDetector";

    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    /**
     * Static, so every instance shows its toasts in the context given to the newest instance.
     */
    private static Context context;

    public MyGestureDetector(Context context){
        MyGestureDetector.context = context;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        try {
            Log.d(LOG_TAG,"e1.getY()= "+e1.getY());
            Log.d(LOG_TAG,"e2.getY()= "+e2.getY());
            // A fling counts only if its vertical travel is above 120 and at most 250 pixels, with
            // a speed over 200. For example, e1.y 500 to e2.y 350 at velocityY -300 travels 150
            // and shows UP Swipe. Any exception falls through to the final return false.
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                return false;
            if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                Toast.makeText(context, "UP Swipe", Toast.LENGTH_SHORT).show();
            } else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                Toast.makeText(context, "Down Swipe", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }
}
