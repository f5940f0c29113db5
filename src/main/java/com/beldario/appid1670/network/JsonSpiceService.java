package com.beldario.appid1670.network;

import android.app.Application;

import com.octo.android.robospice.c.a.a_2;
import com.octo.android.robospice.c.b_2;
import com.octo.android.robospice.e_2;

public class JsonSpiceService extends e_2 {

    @Override
    public b_2 createCacheManager(Application application) throws a_2 {
        // A fresh cache manager is built on each call from the application passed in.
        b_2 cacheManager = new b_2();
        com.octo.android.robospice.c.f.a_2 inFileObjectPersister =
                new com.octo.android.robospice.c.f.a_2(application);
        cacheManager.a(inFileObjectPersister);
        return cacheManager;
    }

    @Override
    public int getThreadCount() {
        // Constant three, independent of device or load.
        return 3;
    }

}
