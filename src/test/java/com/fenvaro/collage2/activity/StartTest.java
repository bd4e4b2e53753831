/*
 * Follows the program's start as a user would, through a scripted Device. The device launches the
 * app, takes steps such as "tap:", "wait:" and "back", and reports the top activity and the texts
 * on screen. @Before and @After reset process-wide state (promotion flags, gallery singletons, the
 * launcher instance and the private and recycle-bin folders), partly by reflection on private
 * static fields, so each test starts like a new install. photos(n) writes small PNGs to the camera
 * folder and refreshes the media store. The tests cover consent and the home tools, the collage
 * picker and editor, deleting a photo into the recycle bin, the privacy page, and the rating
 * prompt on back.
 */
package com.fenvaro.collage2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import androidx.appcompat.app.AlertDialog;

import com.fenvaro.lib.photos.editor.controller.IController;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.photos.gallery.common.lib.ui.detail.GalleryDetailActivity;
import com.fenvaro.photos.gallery.home.LibCameraHomeActivity;
import com.fenvaro.photos.gallery.simple.SimpleGalleryLauncher;
import com.fenvaro.photos.gallery.simple.data.GalleryDataHolder;
import com.fenvaro.photos.gallery.simple.data.GalleryRepository;
import com.fenvaro.photos.gallery.simple.ui.select.CGallerySelectActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import common.AndroidVersionChecker;
import device.Device;

import net.fenvaro.android.xmlparser.PrivacyActivity;

import gift.GiftUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The program's start (launch, home screen, settings, back), as a user on the device takes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomePageApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    /**
     * The device's log goes to a null stream and is discarded.
     */
    private final Device device = new Device(null, new PrintStream(OutputStream.nullOutputStream()));

    @Before
    public void freshInstall() throws Exception {
        // The promotion SDK's state is process-wide; each test is a new install.
        GiftUtils.initialized = false;
        GiftUtils.preferences = null;
        // So are the gallery's repository and data source (they keep an earlier test's device).
        GalleryRepository.Companion.setInstance(null);
        // The field is private, so it is cleared by reflection; the null target in set means a
        // static field.
        Field holder = GalleryDataHolder.class.getDeclaredField("instance");
        holder.setAccessible(true);
        holder.set(null, null);
    }

    @After
    public void uninstall() throws Exception {
        // The start sets the gallery's folders up once a process (before @Before runs): the next
        // test's start is a new install's.
        Field launcher = SimpleGalleryLauncher.class.getDeclaredField("instance");
        // Clearing the launcher instance makes the next test's start set the gallery's folders up
        // again. The folder paths are cleared to match.
        launcher.setAccessible(true);
        launcher.set(null, null);
        AndroidVersionChecker.setPrivateDir(null);
        AndroidVersionChecker.setRecycleBinDir(null);
    }

    /** n photos (0.png, 1.png, ...) in the camera folder, which the device's media store lists. */
    private static File photos(int n) throws IOException {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        for (int i = 0; i < n; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(camera, i + ".png"))) {
                // Each photo is a transparent 40x30 PNG; only the files' presence matters to the
                // gallery.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // The media store is refreshed after the files are written, so it lists them. The folder
        // is returned so callers can build file paths.
        Device.serveMedia(null);
        return camera;
    }

    private void home() {
        device.launch();
        // Agreeing to the privacy prompt leads to the home screen, MainActivity.
        device.step("tap:Agree");
        assertTrue(device.top() instanceof MainActivity);
    }

    @Test
    public void launchAsksForPrivacyConsentThenShowsTheFourTools() {
        device.launch();
        assertTrue(device.top() instanceof LaunchActivity);
        assertTrue(device.texts().contains("Read the privacy policy"));
        device.step("tap:Agree");
        MainActivity home = (MainActivity) device.top();
        // The home screen's top list has exactly four tools, named in the next assertion.
        assertEquals(4, home.editTopRecyclerView.getAdapter().getItemCount());
        assertTrue(device.texts().containsAll(Arrays.asList("Collage", "Edit", "Cutout", "Gallery")));
        // The shop panel opens on its AI effect tab, without the cutout tab's group strip.
        assertFalse(device.texts().contains("Snowy"));
        device.step("tap:edit_tab_item_tx#2");
        assertTrue(device.texts().contains("Snowy"));
    }

    @Test
    public void collageTileOpensThePosterEditorWithThreePickedPhotos() throws Exception {
        photos(3);
        home();
        // "wait:1" gives the gallery time to load before the photos are tapped.
        device.step("tap:Collage");
        device.step("wait:1");
        assertTrue(device.top() instanceof CGallerySelectActivity);
        device.step("tap:iv_image#1");
        device.step("tap:iv_image#2");
        device.step("tap:iv_image#3");
        // After three photos are picked, Next opens the editor with all three URIs in Poster mode.
        device.step("tap:cgallery_select_multi_next");

        PhotoEditorActivity editor = (PhotoEditorActivity) device.top();
        assertEquals(3, editor.imageUris.size());
        assertEquals(IController.TypeOfEditor.Poster, editor.editorType);
        // A cell's Replace picks the new photo in the gallery.
        device.step("wait:1");
        android.graphics.RectF cell = ((app.zoom.ImagePage) editor.frameController.items.get(0)).cellRect;
        // A tap-up at the first cell's centre selects that cell. Operation 0 then opens the
        // gallery to pick the replacement.
        editor.frameController.onSingleTapUp(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, cell.centerX(), cell.centerY(), 0));
        editor.editorView2.onOperateSelected(0);
        device.step("wait:0.1");
        assertTrue(device.top() instanceof CGallerySelectActivity);
    }

    @Test
    public void galleryTileOpensTheTimelineAndAPhotoDeletedInItsDetailGoesToTheRecycleBin() throws Exception {
        File photo = new File(photos(1), "0.png");
        home();
        device.step("tap:Gallery");
        device.step("wait:1");
        assertTrue(device.top() instanceof LibCameraHomeActivity);
        device.step("tap:iv_image#1");
        GalleryDetailActivity detail = (GalleryDetailActivity) device.top();
        device.step("tap:Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The media store asks for write access; the user agrees.
        detail.getDetailFragment().onActivityResult(2, Activity.RESULT_OK, null);
        // The start set up the recycle-bin folder in the app's files, and the photo moved there.
        File binned = new File(AndroidVersionChecker.getRecycleBinDir(), "0.png");
        // The recycle-bin folder must be under the app's external files folder.
        assertTrue(binned.getPath().startsWith(RuntimeEnvironment.getApplication().getExternalFilesDir(null).getPath()));
        // The move happens off the main thread, so this polls up to 100 times, running the looper
        // and sleeping 20 ms each time (about 2 s), before the assertions.
        for (int i = 0; i < 100 && !binned.exists(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(binned.exists());
        // The photo is moved, not copied: it is gone from the camera folder.
        assertFalse(photo.exists());
    }

    @Test
    public void settingsPrivacyEntryOpensThePrivacyPage() {
        home();
        device.step("tap:home_setting");
        assertTrue(device.top() instanceof CollageSettingActivity);
        device.step("tap:Privacy policy");
        assertTrue(device.top() instanceof PrivacyActivity);
        // The settings entry passes the policy page's address to PrivacyActivity as the
        // privacy_url extra.
        assertEquals("https://policy.example/privacy", device.top().getIntent().getStringExtra("privacy_url"));
    }

    @Test
    public void backAsksForARatingFirstThenLeaves() {
        home();
        // The first back shows the rating prompt and stays on MainActivity.
        device.step("back");
        assertTrue(device.top() instanceof MainActivity);
        assertTrue(device.texts().contains("Enjoying the app?"));
        device.step("tap:Rate");
        // Rate stores APP_RATE as true, so the second back leaves the app and no activity remains
        // on top.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("APP_RATE", false));
        device.step("back");
        assertNull(device.top());
    }
}
