/*
 * Polls the system DownloadManager once a second on a background thread and mirrors one download's
 * percentage onto an optional progress bar, text view and DownloadButton. The download id comes
 * from preferences on every pass, chosen by object type, so it must be stored before or during
 * polling. The shared downloading flag keeps the loop running; stopProgress, a successful or
 * failed status, or a missing row clears it.
 */
package com.beldario.appid1670.helper;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldario.appid1670.menu.DownloadButton;

public class ProgressManager {

    final String LOG_TAG = "ShowProgress";
    Activity activity;
    DownloadManager dm;
    MyPreferencesManager myPreferencesManager;
    /**
     * Loop condition shared by the polling thread and stopProgress; set true when a poll thread
     * starts.
     */
    public boolean downloading = false;
	
    public ProgressManager(Activity activity, MyPreferencesManager myPreferencesManager) { 
    	this.activity = activity;
    	dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        this.myPreferencesManager = myPreferencesManager;
    } 
    
    /**
     * Maps the object type to the preference holding the download id: vector, raster, and any
     * other value uses the db key.
     */
    final long getEnqueue(int type) {        
    	long enqueue;
    	
    	if (type == DownloadHelper.VECTOR_MAP) {
    		enqueue = myPreferencesManager.loadLongPreferences("download_helper_enqueue_vector");	    		
		} else
    	if (type == DownloadHelper.RASTER_MAP) {
    		enqueue = myPreferencesManager.loadLongPreferences("download_helper_enqueue_raster");	   
    	} else {
    		enqueue = myPreferencesManager.loadLongPreferences("download_helper_enqueue_db");	
    	} 
    	
    	return enqueue;
    }
    
    public void startProgress(final ProgressBar progressBar, final TextView textProgress, 
    		final DownloadButton button, final int objectType) {
        Thread downloadThread = new Thread(new Runnable() {
    	    @Override
    		public void run() {
    			downloading = true;
        	    while (downloading) {
        	    	// The pause comes before the first query, so nothing shows during the first
        	    	// second and stopProgress takes effect within about a second.
        	    	SystemClock.sleep(1000);
        	    	DownloadManager.Query q = new DownloadManager.Query();
        	    	// Read again on every pass, so a new id saved to preferences mid-poll is
        	    	// followed.
        	    	long enqueue = getEnqueue(objectType);
    				Log.d(LOG_TAG, "enqueue = "+enqueue);
        	    	q.setFilterById(enqueue);
        	        Cursor cursor = dm.query(q);
        	        // No row for the id ends the loop through the else branch; the cursor is
        	        // closed either way.
        	        if (cursor.moveToFirst()) {
        	        	final int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
        	        	final int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
        	        	int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        	        	// The view update below still runs for this last row; the loop ends after
        	        	// it.
        	        	if(status==DownloadManager.STATUS_SUCCESSFUL || status==DownloadManager.STATUS_FAILED){
        	        		downloading = false;        	    		
        	        	}
        	        	// The long multiplier keeps bytes*100 from overflowing int above about 21
        	        	// MB; e.g. 250000 of 1000000 bytes gives 25.
        	        	final int progress = (int)((bytes_downloaded * 100L) / bytes_total);
        	        	activity.runOnUiThread(new Runnable() {			        				   
    	        			@Override
    	        			public void run() {
    	        				if (button != null) {
    	        					// When the counts match nothing is changed, so the views keep
    	        					// the last partial value.
    	        					if (bytes_downloaded != bytes_total)
    	        						button.setState("cancel", progress);
    	        				}
    	        				if (progressBar != null) {
    	        					if (bytes_downloaded != bytes_total)
    	        					progressBar.setProgress(progress);			        							
    	        				}
    	        				if (textProgress != null) {
    	        					if (bytes_downloaded != bytes_total)
    	        						textProgress.setText(String.valueOf(progress)+"%");
    	        				}	        			
    	        			}
    	        		});
        	        } else 
        	        	downloading = false;
        	        cursor.close();
        	    }	        	    
    		}			
    	});
        downloadThread.start();
    }
    
    public void stopProgress() {
    	downloading = false;
    }
}
