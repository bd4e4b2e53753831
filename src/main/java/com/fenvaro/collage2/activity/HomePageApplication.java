/*
 * Sets up the app at process start. attachBaseContext installs multidex on old VMs, and
 * getConfigRegistries returns one registry of four config groups, each mapping integer ids to
 * entry objects. onCreate wires shared helpers and starts four load tasks that share one
 * LocalizedNames instance. It also queues downloads of remote JSON config files, each paired with
 * a parser class, and fetches country-specific strings on a new thread for four country codes
 * only. The gallery is set up only when storage access is already held, and the four AppCallbacks
 * lifecycle methods do nothing.
 */
package com.fenvaro.collage2.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import androidx.work.Configuration;

import app.imageload.AppConfig;

import bc.PosterEntryA;
import bc.PosterEntryB;
import bc.PosterEntryC;
import bc.PosterEntryD;
import bc.PosterEntryE;
import bc.PosterGroupImpl;

import com.fenvaro.cutoutbackgroud.download.FontConfigParserWorker;
import com.fenvaro.lib.photos.download.DownloadPaths;
import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;
import com.fenvaro.lib.photos.editor.PhotoEditorLauncher;
import com.fenvaro.lib.photos.mivarex.prepare.CutoutBackgroundConfigParserWorker;
import com.fenvaro.lib.photos.mivarex.prepare.CutoutStencilConfigParserWorker;
import com.fenvaro.lib.photos.mivarex.prepare.MosaicConfigParserWorker;
import com.fenvaro.photos.gallery.PrivateAlbumRestorer;
import com.fenvaro.photos.gallery.simple.SimpleGalleryLauncher;
import com.fenvaro.collage2.CollageCGalleryCallback;
import proxy.CallbackProxy;
import proxy.CallbackProxyHolder;

import app.config.download.AppPosterLoadTask;
import app.config.download.FreeConfigLoadTask;
import app.config.download.SplicingLoadTask;
import app.config.download.StickerLoadTask;

import dc.CollageEntryA;
import dc.CollageEntryB;
import dc.CollageEntryC;
import dc.CollageGroupImpl;

import ec.SplicingEntryA;
import ec.SplicingEntryB;
import ec.SplicingEntryC;
import ec.SplicingEntryD;
import ec.SplicingEntryE;
import ec.SplicingEntryF;
import ec.SplicingEntryG;
import ec.SplicingEntryH;
import ec.SplicingGroupImpl;

import f8.CountryStringsLoader;

import fc.StickerEntry;
import fc.StickerGroupImpl;

import hc.CollageGroup;
import hc.ConfigGroup;
import hc.PosterGroup;
import hc.SplicingGroup;
import hc.StickerGroup;

import androidx.multidex.MultiDex;

import app.screen.PermissionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import nc.PosterEntry;

import net.fenvaro.android.xmlparser.application.AbstractApplication;

import oc.ConfigRegistry;

import qc.AppCallbacks;

import app.localization.LocalizedNames;

import zb.DefaultConfigRegistry;

public class HomePageApplication extends AbstractApplication implements Configuration.Provider, AppCallbacks {

    @Override
    public final void onLaunch() {

    }

    @Override
    public final void onForeground() {

    }

    @Override
    public final void onBackground() {

    }

    @Override
    public final void onShutdown() {

    }

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files when the VM lacks native multidex support
        Log.i("MultiDex", "Installing application");
        // API 21 (LOLLIPOP) and later load all dex files natively, so only older devices take the
        // install branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.i("MultiDex", "VM has multidex support, MultiDex support library is disabled.");
        } else {
            try {
                ApplicationInfo applicationInfo;
                try {
                    applicationInfo = base.getApplicationInfo();
                } catch (RuntimeException e) {
                    Log.w("MultiDex",
                            "Failure while trying to obtain ApplicationInfo from Context. Must be running in test mode. Skip patching.",
                            e);
                    // A Context that throws here is handled like one that returns null: both count
                    // as a test context, and the method returns without installing or logging
                    // completion.
                    applicationInfo = null;
                }
                if (applicationInfo == null) {
                    Log.i("MultiDex",
                            "No ApplicationInfo available, i.e. running on a test Context: MultiDex support library is disabled.");
                    return;
                }
                MultiDex.install(base);
            } catch (Exception e) {
                Log.e("MultiDex", "MultiDex installation failure", e);
                // Any other failure is rethrown unchecked with only its message, which stops the
                // app from starting; the full exception survives only in the log line above.
                throw new RuntimeException(new StringBuilder("MultiDex installation failed (").append(e.getMessage()).append(").")
                        .toString());
            }
            Log.i("MultiDex", "install done");
        }
    }

    @Override
    public final ArrayList getConfigRegistries() {
        // Returns a list with a single registry whose groups array maps the group index to a
        // group: 0 for posters, 1 for collages, 2 for splicing and 3 for stickers.
        ArrayList arrayList = new ArrayList();
        ConfigRegistry configRegistry = new DefaultConfigRegistry();
        SparseArray<ConfigGroup> groups = configRegistry.groups;


        PosterGroup entry = new PosterGroupImpl();
        SparseArray<PosterEntry> posterEntries = entry.entries;
        // Poster ids run from 200 to 204, and SparseArray.put replaces any earlier value under the
        // same key, so a repeated id would silently drop the earlier entry.
        posterEntries.put(200, new PosterEntryA());
        posterEntries.put(201, new PosterEntryB());
        posterEntries.put(202, new PosterEntryC());
        posterEntries.put(203, new PosterEntryD());
        posterEntries.put(204, new PosterEntryE());
        groups.put(0, entry);


        CollageGroup group = new CollageGroupImpl();
        CollageEntryA entryA = new CollageEntryA();
        // Collage ids are 100, 102 and 103; 101 is not registered, so looking it up with
        // SparseArray.get returns null.
        group.entries.put(100, entryA);

        CollageEntryB entryB = new CollageEntryB();
        group.entries.put(102, entryB);

        CollageEntryC entryC = new CollageEntryC();
        group.entries.put(103, entryC);

        groups.put(1, group);


        SplicingGroup spliceGroup = new SplicingGroupImpl();
        SplicingEntryA spliceEntryA = new SplicingEntryA();
        // Splicing ids 300 to 306 and 308 are put in mixed order, but SparseArray keeps its keys
        // sorted, so iterating yields 300 (D), 301 (A), 302 (B), 303 (C), 304 (E), 305 (G), 306
        // (H), 308 (F), and 307 is absent.
        spliceGroup.entries.put(301, spliceEntryA);

        SplicingEntryB spliceEntryB = new SplicingEntryB();
        spliceGroup.entries.put(302, spliceEntryB);

        SplicingEntryC spliceEntryC = new SplicingEntryC();
        spliceGroup.entries.put(303, spliceEntryC);

        SplicingEntryD spliceEntryD = new SplicingEntryD();
        spliceGroup.entries.put(300, spliceEntryD);

        SplicingEntryE spliceEntryE = new SplicingEntryE();
        spliceGroup.entries.put(304, spliceEntryE);

        SplicingEntryF spliceEntryF = new SplicingEntryF();
        spliceGroup.entries.put(308, spliceEntryF);

        SplicingEntryG spliceEntryG = new SplicingEntryG();
        spliceGroup.entries.put(305, spliceEntryG);

        SplicingEntryH spliceEntryH = new SplicingEntryH();
        spliceGroup.entries.put(306, spliceEntryH);


        groups.put(2, spliceGroup);



        StickerGroup stick = new StickerGroupImpl();
        StickerEntry stickerEntry = new StickerEntry();
        // Group 3 holds only this single entry, under id 400.
        stick.entries.put(400, stickerEntry);
        groups.put(3, stick);


        arrayList.add(configRegistry);
        return arrayList;
    }

    @Override
    public final Configuration getWorkManagerConfiguration() {
        // Returns a builder left at library defaults; as a Configuration.Provider, this
        // Application supplies it to WorkManager when WorkManager is initialized on demand.
        Configuration.Builder builder = new Configuration.Builder();
        return builder.build();
    }

    @SuppressLint("MissingPermission")
    @Override
    public final void onCreate() {
        super.onCreate();
        // The static field receives this Application before any load task or download below is
        // started.
        PhotoEditorLauncher.application = this;
        // The editor's cells and the shops pick photos through the host's picker.
        AppConfig.getConfigHolder().cutoutHelper = new cutout.CutoutHelper();
        // The gallery's picker reports to the app (the AI effects' network and face checks).
        CallbackProxyHolder.setCallbackProxy(new CallbackProxy(CollageCGalleryCallback.getInstance()));
        // The same flag goes to both LocalizedNames.init calls, here and below.
        final Boolean createDB = Boolean.FALSE;
        // The instance returned here is passed to each of the four load tasks that follow.
        LocalizedNames platformConfig = LocalizedNames.init(this, createDB);
        (new StickerLoadTask(platformConfig)).execute();
        (new FreeConfigLoadTask(platformConfig)).execute();
        (new AppPosterLoadTask(platformConfig)).execute();
        (new SplicingLoadTask(platformConfig)).execute();
        // Each call passes two URLs for the same file, a short name, and the worker class that
        // parses the downloaded JSON.
        DownLoadConfigFileWorker.enqueueConfigDownload(LocalizedNames.context,
                "https://assets-primary.example/photolib/background_cutout/cutout_background_1.json",
                "https://assets-mirror.example/photolib/background_cutout/cutout_background_1.json",
                "cutout_background", CutoutBackgroundConfigParserWorker.class);

        DownLoadConfigFileWorker.enqueueConfigDownload(LocalizedNames.context,
                "https://assets-primary.example/photolib/cutout_stencil/cutout_stencil_1.json",
                "https://assets-mirror.example/photolib/cutout_stencil/cutout_stencil_1.json",
                "cutout_stencil", CutoutStencilConfigParserWorker.class);

        DownLoadConfigFileWorker.enqueueConfigDownload(LocalizedNames.context,
                "https://assets-primary.example/photolib/mosaic/mosaic.json",
                "https://assets-mirror.example/photolib/mosaic/mosaic.json", "mosaic", MosaicConfigParserWorker.class);

        // countryStringsUrl is declared here and assigned in the branch below; the base address
        // chosen depends on AppConfig.isChinaVersion.
        String countryStringsUrl, chinaStringsUrl = AppConfig.isChinaVersion ? "https://assets-cn.example/photolib/string/" : "https://assets-primary.example/photolib/string/";
        final String strCountry = Locale.getDefault().getCountry();
        // Only the codes CN, HK, MO and TW build a URL, so HK gives the base plus HK/strings.xml;
        // every other code, empty included, leaves it null and nothing is fetched.
        if (TextUtils.equals(strCountry, "CN") ||
                TextUtils.equals(strCountry, "HK") ||
                TextUtils.equals(strCountry, "MO") ||
                TextUtils.equals(strCountry, "TW")) {
            countryStringsUrl = chinaStringsUrl + strCountry + "/" + "strings.xml";
        } else {
            countryStringsUrl = null;
        }

        if (countryStringsUrl != null) {
            CountryStringsLoader loader = new CountryStringsLoader(LocalizedNames.context, countryStringsUrl, strCountry);
            // The loader runs on a new plain thread, so onCreate goes on without waiting for the
            // strings.
            new Thread(loader).start();
        }

        // This second call passes the application context instead of this.
        LocalizedNames.init(getApplicationContext(), createDB);
        // The stored fontConfigUrl is built on the primary path and the local fontUrl on the
        // backup path, and both are handed to the font download below.
        LocalizedNames.fontConfigUrl = DownloadPaths.primaryUrl() + "font/font.json";
        String fontUrl = DownloadPaths.backupUrl() + "font/font.json";
        DownLoadConfigFileWorker.enqueueConfigDownload(LocalizedNames.context, fontUrl, LocalizedNames.fontConfigUrl, "font",
                FontConfigParserWorker.class);

        // The private album restore and gallery setup run only when storage permission is already
        // held at process start (from API 34 on none is asked for). Otherwise they are skipped for
        // this launch.
        if (PermissionHelper.getStoragePermissions().length == 0 || PermissionHelper.hasStoragePermission(HomePageApplication.this)) {
            // An empty permission array makes the check pass without calling hasStoragePermission.
            PrivateAlbumRestorer.restorePrivateAlbums(getApplicationContext());
            SimpleGalleryLauncher.getInstance().initialize(HomePageApplication.this);
        }

    }

}
