/*
 * A button that works in three states held as strings. In 'startDownload' a click asks the bound
 * SettingsActivity to start the vector or mbtiles download. In 'cancel' it stops the running
 * download of the same kind through the settings' downloadHelper, and in any other state it
 * deletes the target file or folder tree. bind must be called before the first click, because
 * onClick reads settings, target and tracker, which stay null until then. After cancel or delete
 * the button goes back to 'startDownload'; after a start it keeps its state until setState is
 * called from outside.
 */
package com.beldario.appid1670.menu;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.beldario.appid1670.R;
import com.beldario.appid1670.helper.DownloadHelper;
import com.beldario.appid1670.preferences.SettingsActivity;
import com.google.b.a.a.ak;
import com.google.b.a.a.o;

import java.io.File;

/**
 * The offline map button of the settings: "startDownload" starts the download, "cancel" (with the
 * progress in %) stops it and "delete" removes the downloaded map.
 */
public class DownloadButton extends Button implements View.OnClickListener {
    /**
     * A new button starts here, so it offers the download. The constructor's setState call only
     * sets the matching text.
     */
    String state = "startDownload";
    SettingsActivity settings;
    File target;
    o tracker;
    boolean isVector;

    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        setState(state, 0);
    }

    /**
     * Progress only shows in the cancel state: 'cancel' with 42 gives the cancel text followed by
     * ' 42%'.
     */
    public void setState(String state, int progress) {
        this.state = state;
        if (state.equals("cancel")) {
            setText(getContext().getString(R.string.default_cancel) + " " + progress + "%");
        } else if (state.equals("delete")) {
            setText(R.string.default_delete);
        } else {
            setText(R.string.download);
        }
    }

    /**
     * The activity argument is not stored; only the other four values are kept, for onClick.
     */
    public void bind(Activity activity, SettingsActivity settings, File target, o tracker, boolean isVector) {
        this.settings = settings;
        this.target = target;
        this.tracker = tracker;
        this.isVector = isVector;
    }

    @Override
    public void onClick(View view) {
        // Only the cancel branch uses this, to stop the same kind of download that isVector chose
        // when it started.
        int type = isVector ? DownloadHelper.VECTOR_MAP : DownloadHelper.RASTER_MAP;
        if (state.equals("startDownload")) {
            tracker.a(ak.a("settings", "offline map", "download press", null).a());
            if (isVector) {
                settings.startVectorDownload();
            } else {
                settings.startMbtilesDownload();
            }
        } else if (state.equals("cancel")) {
            tracker.a(ak.a("settings", "offline map", "cancel press", null).a());
            settings.downloadHelper.stopDownload(type);
            setState("startDownload", 0);
        } else {
            tracker.a(ak.a("settings", "offline map", "delete press", null).a());
            delete(target);
            setState("startDownload", 0);
        }
    }

    /**
     * Deletes depth-first, children before their folder, because File.delete cannot remove a
     * folder that still has entries. For a plain file, listFiles returns null, so it goes straight
     * to its own delete. The boolean results are dropped, so a failed delete goes unnoticed.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
