package com.fenvaro.cutoutbackgroud;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import app.pipeline.PipeOperation;
import com.fenvaro.photos.imageprocs.history.HistorySteps;
import processing.ProcessingWorker;

/*
 * Bindable service holding a ProcessingWorker and the editor's history. The worker's thread and
 * handlers are released when the service is destroyed.
 */
public class ProcessingService extends Service implements app.pipeline.PipeRunner {

    public LocalBinder binder = new LocalBinder();
    public ProcessingWorker worker;
    public final HistorySteps historySteps = new HistorySteps();
    /** Long side that preview and final operations decode their inputs to (0: full size). */
    public int previewSize;
    public int targetSize;


    @Override
    public final IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        worker = new ProcessingWorker(this);
    }

    /** Queues the operation on the worker; its result comes back on the main thread. */
    @Override
    public void submit(PipeOperation operation) {
        if (operation.maxSize == 0) {
            operation.maxSize = operation.pipeType == com.fenvaro.layerlib.pipe.PipeType.Final ? targetSize : previewSize;
        }
        if (worker != null) worker.submit(operation);
    }


    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public final void onDestroy() {
        Log.d("ProcessingService", "onDestroy");
        super.onDestroy();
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
        public final ProcessingService service = ProcessingService.this;
    }
}
