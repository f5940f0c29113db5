package com.beldario.appid1670.map_module;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.beldario.appid1670.R;
import com.beldario.appid1670.helper.DownloadHelper;
import com.beldario.appid1670.helper.MyPreferencesManager;

import java.io.File;

/**
 * A bound service that downloads the offline vector map zip in the foreground. Its Messenger takes
 * start (5465), cancel (6544) and the reply Messenger (7987); the reply gets the download id.
 */
public class DownloadVectorMapService extends Service {
	Messenger receiver;
	long downloadId;

	Handler createHandler() {
		return new VectorMapServiceHandler(this);
	}

	int type() {
		return DownloadHelper.VECTOR_MAP;
	}

	String url(String mapUrl) {
		return mapUrl.replace(".zip", "-v2.zip");
	}

	String fileName(String mapName) {
		return mapName + ".zip";
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new Messenger(createHandler()).getBinder();
	}

	void startDownload() {
		MyPreferencesManager preferences = new MyPreferencesManager(this);
		String mapName = preferences.loadStringPreferences("offline_map_name").replace(".zip", "");
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url(preferences.loadStringPreferences("offline_map_url"))));
		request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/mobotex/", fileName(mapName))));
		request.setTitle(getString(R.string.app_name));
		downloadId = ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
		preferences.saveLongPreferences(type() == DownloadHelper.VECTOR_MAP ? "download_helper_enqueue_vector"
				: "download_helper_enqueue_raster", downloadId);
		startForeground(type() + 1, new Notification.Builder(this).setSmallIcon(R.drawable.ic_map_white_24dp)
				.setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.map_offline_map)).build());
		if (receiver != null) {
			Message reply = Message.obtain(null, 5465);
			Bundle data = new Bundle();
			data.putLong("download_id", downloadId);
			reply.setData(data);
			try {
				receiver.send(reply);
			} catch (RemoteException e) {
				receiver = null;
			}
		}
	}

	void cancelDownload() {
		((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).remove(downloadId);
	}
}
