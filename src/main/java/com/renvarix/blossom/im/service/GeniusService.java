package com.renvarix.blossom.im.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Bound service that keeps the app process alive while the IM connection is in use.
 */
public class GeniusService extends Service {

    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public GeniusService getService() {
            return GeniusService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
