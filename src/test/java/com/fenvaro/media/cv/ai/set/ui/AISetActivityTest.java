/*
 * Tests the AI effect screen reached from the home screen's AI tab, under Robolectric with native
 * graphics. setUp gives the active network a validated capability, installs a WorkManager whose
 * executor is one single thread, and points FolderMediaStore at a fresh temp folder registered as
 * the "media" provider, so pictures saved through the media store land under root. colorize runs
 * the home tap, the gallery answer and the start of AISetActivity; await polls the main looper
 * until a condition holds or fails the test. One test walks progress, compare, a save refused
 * without an ad, a rewarded save, share and the recommend page; the other feeds undecodable bytes
 * and checks that Retry starts processing again. tearDown clears ad sources and the WorkManager
 * delegate and stops the executor, because those outlive a test.
 */
package com.fenvaro.media.cv.ai.set.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.preference.PreferenceManager;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.fenvaro.collage2.activity.MainActivity;
import com.fenvaro.collage2.aieffect.view.AIResultFragment;
import com.fenvaro.collage2.aieffect.view.AIResultSharedActivity;
import com.fenvaro.media.cv.ai.recommend.AIEffectRecommendActivity;
import com.fenvaro.promotion.ads.helper.AdsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import adcallback.AdEventListener;
import adunit.RewardedAdUnit;
import app.screen.RegionUtils;
import collage.collagemaker.photoeditor.R;
import mediastore.FolderMediaStore;

/** An AI effect picked from the home screen: progress, compare, save behind a rewarded ad, share, next photo through the free-use gate to the recommend page; a failure. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AISetActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A single thread serves as both WorkManager's executor and its task executor, so background
     * work runs one job at a time off the main thread; tearDown shuts it down.
     */
    private final ExecutorService work = Executors.newSingleThreadExecutor();
    /**
     * root is a new temp folder in every test, so the Pictures check never sees files from an
     * earlier test.
     */
    private File root;

    @Before
    public void setUp() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        // The validated capability is added to the active network's capabilities, so code that
        // asks for a validated connection finds one.
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // setDelegate makes WorkManager.getInstance return this instance, built on the test's
        // executor.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, new Configuration.Builder().setExecutor(work).build(),
                new WorkManagerTaskExecutor(work), true));
        root = Files.createTempDirectory("media").toFile();
        FolderMediaStore.setRoot(root);
        // "media" is the platform media store's authority, so MediaStore Uris resolve to the
        // folder store under root.
        Robolectric.setupContentProvider(FolderMediaStore.class, "media");
    }

    @After
    public void tearDown() {
        // The ads helper is a per-app singleton, so the sources a test installs are cleared here
        // and the next test starts without any.
        AdsHelper.getInstance(app).setAdSources(Collections.emptyList());
        WorkManagerImpl.setDelegate(null);
        work.shutdownNow();
    }

    /** The home screen's AI tab: the colorize effect's Try (its fifth), the picture picked in the gallery it opens: the AI screen. */
    private AISetActivity colorize(File picture) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView effects = home.findViewById(R.id.ai_effect_list);
        // The list is measured and laid out at 1000 by 4000 so that position 4 is bound; without a
        // layout findViewHolderForAdapterPosition returns null.
        effects.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        effects.layout(0, 0, 1000, 4000);
        effects.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.ai_effect_main_item_bottom_try).performClick();
        // The home screen starts the gallery for a result; answering it with the picture's file
        // Uri makes home start AISetActivity, which the last line builds from that start.
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        return Robolectric.buildActivity(AISetActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 3000 rounds of a looper idle and a 10 ms sleep, about 30 seconds, let the worker
        // thread and the main thread take turns.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The final check fails the test on timeout, so callers need no assert after await.
        assertTrue(done.getAsBoolean());
    }

    private File photo() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        File file = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private Fragment page(AISetActivity activity) {
        // The progress and compare pages replace each other in fragment_container, so this returns
        // whichever page is current.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void anAiEffectFromHomeIsComparedSavedAndSharedThenTheSpentFreeUseOpensTheRecommendPage() throws Exception {
        AISetActivity activity = colorize(photo());
        // Processing starts at once, so the progress page is the first one shown.
        assertTrue(page(activity) instanceof ProgressFragment);
        await(() -> page(activity) instanceof CompareFragment);
        // One use spent: the home screen's gate (count >= RegionUtils.notIndia) now opens the recommend page.
        await(() -> PreferenceManager.getDefaultSharedPreferences(app).getInt("key_ai_effect_free_use_count", 0) == 1);

        // Without an ad the rewarded load fails: a toast, and nothing is saved.
        page(activity).requireView().findViewById(R.id.btn_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.ai_effect_loading_failed_toast_tip), ShadowToast.getTextOfLatestToast());
        // listFiles returns null for a folder that does not exist, which shows that the save never
        // even made Pictures.
        assertNull(new File(root, "Pictures").listFiles());
        assertFalse(activity.isFinishing());

        // A rewarded ad that rewards: the save goes on to the share screen.
        RewardedAdUnit rewarded = new RewardedAdUnit() {
            @Override
            public boolean isLoaded() {
                return true;
            }

            @Override
            public boolean show(Activity shown, AdEventListener listener) {
                listener.onAdRewarded();
                return true;
            }
        };
        // The single source answers only type 3 with the stub and returns null for every other
        // type.
        AdsHelper.getInstance(app).setAdSources(Collections.singletonList(type -> type == 3 ? rewarded : null));
        page(activity).requireView().findViewById(R.id.btn_save).performClick();
        // After the reward the screen saves, starts the share screen and finishes itself.
        await(() -> activity.isFinishing());
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(AIResultSharedActivity.class.getName(), share.getComponent().getClassName());
        // The saved picture's Uri travels to the share screen in the extra key_image_uri.
        Uri saved = share.getParcelableExtra("key_image_uri");
        assertNotNull(saved);
        File[] pictures = new File(root, "Pictures").listFiles();
        // Exactly one file under root's Pictures shows the save went through the media store.
        assertEquals(1, pictures.length);
        // The grey photo comes back tinted warm.
        int c = android.graphics.BitmapFactory.decodeFile(pictures[0].getPath()).getPixel(20, 15);
        assertTrue(Color.red(c) > Color.blue(c) + 20);

        ActivityController<AIResultSharedActivity> shared = Robolectric.buildActivity(AIResultSharedActivity.class, share).setup();
        assertTrue(shared.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof AIResultFragment);

        // Next photo: the home screen reopens the tool it last opened, through the gate, now closed.
        shared.get().findViewById(R.id.ai_result_next).performClick();
        // Next starts the home screen with an intent, and building home from it starts the
        // recommend page right away.
        Intent home = shadowOf(shared.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        Intent recommend = shadowOf(main).getNextStartedActivity();
        assertEquals(AIEffectRecommendActivity.class.getName(), recommend.getComponent().getClassName());
        // The recommend page's Continue opens the recommendation in the store and closes; its Exit closes.
        Activity page = Robolectric.buildActivity(AIEffectRecommendActivity.class, recommend).setup().get();
        page.findViewById(R.id.btn_continue).performClick();
        // Continue starts an ACTION_VIEW intent and finishes the page.
        assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());
        assertTrue(page.isFinishing());
        // A second page is built from the same intent to check Exit separately, because the first
        // has already finished.
        Activity again = Robolectric.buildActivity(AIEffectRecommendActivity.class, recommend).setup().get();
        again.findViewById(R.id.btnExit).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void aFailedProcessShowsTheRetryDialog() throws Exception {
        File broken = new File(app.getCacheDir(), "broken.jpg");
        // Three bytes are no decodable image, so processing fails and the warning dialog appears.
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        AISetActivity activity = colorize(broken);
        // The first progress page is kept so that Retry can be shown to replace it with a new
        // instance.
        Fragment first = page(activity);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View retry = dialog.findViewById(R.id.warning_retry);
        assertEquals(View.VISIBLE, retry.getVisibility());

        retry.performClick();
        // Idling runs the fragment transaction that Retry posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(activity) instanceof ProgressFragment);
        assertNotSame(first, page(activity));
    }
}
