/*
 * Listens for DownloadManager broadcasts about the database download and, on completion, reads
 * that download's status by the id DownloadHelper keeps for the DB type. A successful status
 * starts CopyDatabaseService with the hash given through setHash. Any other status is reported and
 * handed to StartActivity.onDownloadError. The four-argument constructor must be used before
 * registering, because onReceive needs the activity and the download helper.
 */
package com.beldario.appid1670.start;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;

import com.google.b.a.a.ak;
import com.google.b.a.a.o;
import com.beldario.appid1670.helper.DownloadHelper;
import com.beldario.appid1670.helper.MyPreferencesManager;

/**
 * StartDownloadReceiver<br>
 * Обеспечивает необходимое обслуживание закачки БД.<br>
 */
public class StartDownloadReceiver extends BroadcastReceiver {

  final String tag = "StartDownloadReceiver";

  Activity activity;

  o analytics;
  DownloadHelper downloadHelper;
  MyPreferencesManager preferences;
  /**
   * Sent as the "newHash" extra to the copy service; it stays empty unless setHash is called
   * before the download completes.
   */
  String hash = "";


  public StartDownloadReceiver() {
  }

  public StartDownloadReceiver(o analytics, Activity activity, DownloadHelper downloadHelper,
      MyPreferencesManager preferences) {
    this.analytics = analytics;
    this.downloadHelper = downloadHelper;
    this.preferences = preferences;
    this.activity = activity;
  }

  /**
   * Запрашивает у DownloadManager состояние закачки БД.
   */
  private Cursor queryDownloadStatus() {
    DownloadManager.Query query = new DownloadManager.Query();
    // Filters by the id stored for the DB type, so the cursor holds at most that one download's row.
    query.setFilterById(downloadHelper.getEnqueue(DownloadHelper.DB));
    DownloadManager manager = downloadHelper.getDownloadManager();
    // The caller owns the returned cursor and must close it.
    return manager.query(query);
  }

  /**
   * Отправляет в аналитику код ошибки закачки и сообщает об ошибке стартовой активити.
   */
  private void reportDownloadError(Cursor c, int columnIndex) {
    analytics.a(ak.a("start",
        "db updater", "finish download with error", null).a());
    // The number added here is the value of the status column, followed by the device model,
    // manufacturer and product.
    analytics.a(ak.a("start", "db updater",
        "finish download with error=" + c.getInt(columnIndex) + ", device name= "
            + Build.MODEL + "(" + Build.MANUFACTURER + Build.PRODUCT + ")"
        , null).a());
    // Only a StartActivity gets the error callback and the unregistration; with any other activity
    // the receiver stays registered after an error.
    if (activity instanceof StartActivity) {
      ((StartActivity) activity).onDownloadError();
      activity.unregisterReceiver(this);
    }
  }

  /**
   * Запускает сервис копирования скачанной БД.
   */
  private void startCopyService() {
    Intent copyIntent = new Intent(activity, CopyDatabaseService.class);
    copyIntent.putExtra("newHash", hash);
    activity.startService(copyIntent);
  }

  public void setHash(String hash) {
    this.hash = hash;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
      analytics.a(ak.a("start",
          "db updater", "finish download action is COMPLETE", null).a());
      Cursor c = queryDownloadStatus();
      // moveToFirst is false when no row matches the stored id; then only an event is sent and the
      // receiver stays registered.
      if (c.moveToFirst()) {
        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
        if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
          Log.d(tag, "\u0412\u0441\u0435 \u0443\u0441\u043f\u0435\u0448\u043d\u043e \u0441\u043a\u0430\u0447\u0430\u043b\u0438");
          analytics.a(ak.a("start",
              "db updater", "finish download success", null).a());
          startCopyService();
          // Unregistering after the service has started means later completion broadcasts no
          // longer reach this receiver.
          activity.unregisterReceiver(this);
        } else {
          reportDownloadError(c, columnIndex);
        }

      } else {
        analytics.a(ak.a("start",
            "db updater", "cursor is null", null).a());
      }
      // Closed on every branch, including the one where the cursor has no row.
      c.close();
    }
    // Notification clicks are only logged.
    if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
      Log.d(tag, "ACTION_NOTIFICATION_CLICKED");
    }
  }
}
