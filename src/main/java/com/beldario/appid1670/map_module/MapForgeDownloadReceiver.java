package com.beldario.appid1670.map_module;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;

import com.beldario.appid1670.helper.DownloadHelper;
import com.beldario.appid1670.helper.UnZipHelper;
import com.beldario.appid1670.preferences.SettingsActivity;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Watches the offline (vector) map download: once it has succeeded, the zip is unpacked into
 * mobotex/ beside it, giving <name>-gh/<name>.map and the routing graphs, and the host is updated.
 */
public class MapForgeDownloadReceiver extends BroadcastReceiver {
	final Activity host;
	final DownloadHelper downloadHelper;
	final String mapName;

	public MapForgeDownloadReceiver(Activity host, DownloadHelper downloadHelper, String mapName) {
		this.host = host;
		this.downloadHelper = downloadHelper;
		this.mapName = mapName;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		long id = downloadHelper.getEnqueue(DownloadHelper.VECTOR_MAP);
		if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())
				|| intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) {
			return;
		}
		Cursor cursor = downloadHelper.getDownloadManager().query(new DownloadManager.Query().setFilterById(id));
		boolean success = cursor.moveToFirst()
				&& cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
		cursor.close();
		if (!success) {
			return;
		}
		host.unregisterReceiver(this);
		if (host instanceof BaseMapActivity) {
			((BaseMapActivity) host).unzipOfflineMap();
			return;
		}
		File zip = new File(Environment.getExternalStorageDirectory() + "/mobotex/" + mapName + ".zip");
		try {
			ZipFile zipFile = new ZipFile(zip);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				UnZipHelper.unzipEntry(zipFile, entries.nextElement(), zip.getParent());
			}
			zipFile.close();
			zip.delete();
		} catch (IOException e) {
			Log.d("MapForgeDownloadReceiver", "unzip failed " + e);
		}
		if (host instanceof SettingsActivity) {
			((SettingsActivity) host).updateVectorButton();
		}
	}
}
