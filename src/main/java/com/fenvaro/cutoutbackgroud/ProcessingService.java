package com.fenvaro.cutoutbackgroud;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import processing.ProcessingWorker;

/*
 * Bindable service holding a ProcessingWorker. The worker's thread and
 * handlers are released when the service is destroyed.
 */
public class ProcessingService extends Service {

    public LocalBinder binder = new LocalBinder();
    public ProcessingWorker worker;


    @Override
    public final IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
    }


    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public final void onDestroy() {
        Log.d("ProcessingService", "onDestroy");
        super.onDestroy();
        // worker is null unless assigned from outside this class, and then there is nothing to
        // release.
        if (worker != null) {
            // Pending messages are dropped and both handlers cleared after the thread is told to
            // quit, so nothing queued earlier runs once the service is gone.
            worker.thread.quit();
            if (worker.callbackHandler != null) {
                worker.callbackHandler.removeCallbacksAndMessages(null);
                worker.callbackHandler = null;
            }
            if (worker.handler != null) {
                worker.handler.removeCallbacksAndMessages(null);
                worker.handler = null;
            }
        }
        System.gc();
    }

    public final class LocalBinder extends Binder {

    }
}
