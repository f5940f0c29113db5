/*
 * Turns messages into calls on a DownloadRastrMapService. Code 6544 cancels the download, leaves
 * the foreground and stops the service, and 5465 starts the download. Code 7987 stores the
 * Messenger found under "receiver". Other codes are ignored.
 */
package com.beldario.appid1670.map_module;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

final class RastrMapServiceHandler extends Handler {
    final DownloadRastrMapService service;

    public RastrMapServiceHandler(DownloadRastrMapService service) {
        this.service = service;
    }

    public RastrMapServiceHandler(DownloadRastrMapService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 6544) {
            service.cancelDownload();
            // stopSelf with msg.arg1 as a start id stops the service only if that id is the latest
            // start request.
            service.stopForeground(true);
            service.stopSelf(msg.arg1);// останавливаем сервис
        } else if (msg.what == 5465) {
            service.startDownload();
        } else if (msg.what == 7987) {
            service.receiver = (Messenger) msg.getData().getParcelable("receiver");
        }
    }
}
