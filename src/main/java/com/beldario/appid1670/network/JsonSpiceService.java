/*
 * RoboSpice service whose cache keeps request results as strings in files, with three worker
 * threads to run requests.
 */
package com.beldario.appid1670.network;

import android.app.Application;

import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.string.InFileStringObjectPersister;
import com.octo.android.robospice.SpiceService;

public class JsonSpiceService extends SpiceService {

    @Override
    public CacheManager createCacheManager(Application application) throws CacheCreationException {
        CacheManager cacheManager = new CacheManager();
        // A string persister is the only one added, so cached data is handled as Strings.
        cacheManager.addPersister(new InFileStringObjectPersister(application));
        return cacheManager;
    }

    @Override
    public int getThreadCount() {
        // At most three requests run at the same time.
        return 3;
    }

}
