package com.fenvaro.lib.photos.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import app.localization.LocalizedNames;
import app.imageload.AppConfig;
import app.sticker.dao.DownloadDatabaseManager;
import app.sticker.dao.StickerDaoImpl;
import cutout.CutoutHelper;
import collage.collagemaker.photoeditor.R;
import com.fenvaro.collage2.activity.MainActivity;
import com.fenvaro.cutoutbackgroud.ProcessingService;
import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;
import contentserver.ContentServer;
import device.Device;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * The editor as the editor tests drive it: the processing service bound as the activity binds it, the
 * editor opened from the home screen's tiles, the loopers run until a condition holds, the toolbar's save.
 */
public final class EditorHarness {
    final Application app = RuntimeEnvironment.getApplication();
    final ProcessingService service;
    private static ContentServer server;
    private final ExecutorService background = Executors.newSingleThreadExecutor();

    EditorHarness() {
        service = ((ProcessingService.LocalBinder) Robolectric.buildService(ProcessingService.class).create().get()
                .onBind(null)).service;
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ProcessingService.class), service.binder);
        // The saved picture goes into the device's gallery; the gallery is asked through the cutout helper, which the start sets.
        Device.serveMedia(null);
        AppConfig.getConfigHolder().cutoutHelper = new CutoutHelper();
    }

    /** The home screen, its shop panel on the tab (0 AI effects, 1 cutout, 2 posters, 3 filmstrips, 4 backgrounds, 5 stickers). */
    MainActivity home(int tab) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        panel(home).tabLayout.getTabAt(tab).view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    static app.mivarex.MivaRexFragment panel(MainActivity home) {
        return (app.mivarex.MivaRexFragment) home.getSupportFragmentManager().findFragmentById(R.id.shop_frame_layout);
    }

    /** The view of the shop panel's page. */
    static View page(MainActivity home, int tab) {
        return panel(home).pagerAdapter.fragments.get(tab).requireView();
    }

    /** Taps the row of the list once it has it. */
    void tap(RecyclerView list, int position) {
        row(list, position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of the list once it has it, the list laid out anew so that the row shows its last change. */
    View row(RecyclerView list, int position) {
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 400);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the home screen's tile (0 Collage, 1 Edit), hands the photos back from the gallery it opens, and waits for the editor. */
    PhotoEditorActivity fromHome(int tile, Uri... photos) {
        return open(tile(tile, new Intent().putParcelableArrayListExtra("key-select-uris", new ArrayList<>(Arrays.asList(photos)))));
    }

    /** Taps the home screen's tile (0 Collage, 1 Edit, 2 Cutout) and hands the gallery's result back: what the home screen starts then. */
    public static Intent tile(int tile, Intent picked) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView tiles = home.editTopRecyclerView;
        tiles.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 1000, 300);
        tiles.findViewHolderForAdapterPosition(tile).itemView.findViewById(R.id.top_item_layout).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        return shadowOf(home).getNextStartedActivity();
    }

    /** Hands the photos back to the activity that opened the gallery, and waits for the editor it starts then. */
    PhotoEditorActivity picked(Activity caller, Uri... photos) {
        pick(caller, photos);
        return open(shadowOf(caller).getNextStartedActivity());
    }

    /** Hands the photos back to the activity that opened the gallery (the gallery it opened). */
    static Intent pick(Activity caller, Uri... photos) {
        Intent gallery = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("key-select-uris", new ArrayList<>(Arrays.asList(photos))));
        return gallery;
    }

    private PhotoEditorActivity open(Intent intent) {
        PhotoEditorActivity a = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        await(() -> a.isCanvasReady && a.processingService != null);
        return a;
    }

    /** Runs a step on a thread of its own, as the program's loaders and queries run. */
    <T> T inBackground(Callable<T> step) throws Exception {
        return background.submit(step).get();
    }

    StickerDaoImpl dao() {
        return (StickerDaoImpl) DownloadDatabaseManager.getInstance(app).getDownloadDao();
    }

    /** Closes the download database and WorkManager that a test opened. */
    void release() throws Exception {
        AppConfig.getConfigHolder().cutoutHelper = null;
        if (DownloadDatabaseManager.INSTANCE != null) {
            inBackground(() -> {
                DownloadDatabaseManager.INSTANCE.downloadDatabase.close();
                return null;
            });
            DownloadDatabaseManager.INSTANCE = null;
        }
        WorkManagerImpl.setDelegate(null);
        background.shutdown();
    }

    /** The network is up; the content server stand-in answers and WorkManager runs the downloads. */
    void connect() throws Exception {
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
        Configuration configuration = new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
    }

    /** Downloads a config of the content server stand-in into the download database, as the start does. */
    void downloadConfig(String path, String type, Class<? extends DownLoadConfigFileWorker> parser) throws Exception {
        connect();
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

    /** The colours are the same but for JPEG's loss. */
    static void assertNear(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 12
                && Math.abs(Color.green(expected) - Color.green(actual)) < 12 && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }

    void await(BooleanSupplier done) {
        for (int i = 0; i < 4000 && !done.getAsBoolean(); i++) {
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
