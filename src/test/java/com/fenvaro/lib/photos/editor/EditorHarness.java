package com.fenvaro.lib.photos.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import app.localization.LocalizedNames;
import app.sticker.dao.DownloadDatabaseManager;
import com.fenvaro.cutoutbackgroud.ProcessingService;
import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;
import contentserver.ContentServer;
import device.Device;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

/**
 * The editor as the editor tests drive it: the processing service bound as the activity binds it, the
 * launcher started from a plain host activity, the loopers run until a condition holds, the toolbar's save.
 */
final class EditorHarness {
    final Application app = RuntimeEnvironment.getApplication();
    final ProcessingService service;
    private static ContentServer server;
    private Activity home;

    EditorHarness() {
        service = ((ProcessingService.LocalBinder) Robolectric.buildService(ProcessingService.class).create().get()
                .onBind(null)).service;
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ProcessingService.class), service.binder);
        // The saved picture goes into the device's gallery.
        Device.serveMedia(null);
    }

    /** A launcher builder on a new host activity, as a home screen holds one. */
    PhotoEditorLauncher.Builder builder() {
        home = Robolectric.buildActivity(Activity.class).setup().get();
        return new PhotoEditorLauncher.Builder(home);
    }

    /** The editor that the last builder's launch started. */
    PhotoEditorActivity started() {
        return Robolectric.buildActivity(PhotoEditorActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Closes the download database and WorkManager that a test opened. */
    void release() {
        if (DownloadDatabaseManager.INSTANCE != null) {
            DownloadDatabaseManager.INSTANCE.downloadDatabase.close();
            DownloadDatabaseManager.INSTANCE = null;
        }
        WorkManagerImpl.setDelegate(null);
    }

    /** Downloads a config of the content server stand-in into the download database, as the start does. */
    void downloadConfig(String path, String type, Class<? extends DownLoadConfigFileWorker> parser) throws Exception {
        if (server == null) {
            server = new ContentServer(new File("stubs/contentserver/content"), 0);
            server.useInThisProcess(File.createTempFile("content-trust", ".p12"));
        }
        LocalizedNames.init(app, false);
        android.net.ConnectivityManager connectivity = app.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities capabilities = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        Configuration configuration = new Configuration.Builder().setExecutor(java.util.concurrent.Executors.newSingleThreadExecutor()).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
        String url = "https://assets.example/photolib/" + path;
        DownLoadConfigFileWorker.enqueueConfigDownload(app, url, url, type, parser);
        await(() -> {
            try {
                return WorkManager.getInstance(app).getWorkInfosForUniqueWork(url).get().get(0).getState() == WorkInfo.State.SUCCEEDED;
            } catch (Exception e) {
                return false;
            }
        });
    }

    void await(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(service.worker.thread.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException ignored) {
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** Saves through the toolbar's save and returns the image written to the device's gallery. */
    Bitmap save(PhotoEditorActivity a) throws Exception {
        a.saveImage(true);
        await(() -> a.saveResultFragment != null && a.saveResultFragment.savedUri != null);
        assertEquals(View.VISIBLE, a.saveResultFragment.savedImage.getVisibility());
        assertFalse(a.saveResultFragment.saveFailed);
        Bitmap saved;
        try (InputStream in = app.getContentResolver().openInputStream(a.saveResultFragment.savedUri)) {
            saved = BitmapFactory.decodeStream(in);
        }
        assertNotNull(saved);
        return saved;
    }
}
