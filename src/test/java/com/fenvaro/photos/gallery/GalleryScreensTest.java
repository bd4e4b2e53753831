package com.fenvaro.photos.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.prefs.PrefsManager;
import com.fenvaro.photos.gallery.common.lib.ui.base.BaseControlMediaFragment;
import com.fenvaro.photos.gallery.common.lib.ui.child.PrivateFragment;
import com.fenvaro.photos.gallery.common.lib.ui.child.RecyclerBinFragment;
import com.fenvaro.photos.gallery.common.lib.ui.detail.GalleryDetailActivity;
import com.fenvaro.photos.gallery.common.lib.ui.picker.GalleryPickerActivity;
import com.fenvaro.photos.gallery.common.lib.ui.picker.PickerListFragment;
import com.fenvaro.photos.gallery.common.lib.ui.search.SearchResultFragment;
import com.fenvaro.photos.gallery.simple.ui.media.BaseMediaFragment;
import com.fenvaro.photos.gallery.common.lib.ui.view.ActionViewActivity;
import com.fenvaro.photos.gallery.simple.ui.children.CutoutAlbumChildrenActivity;
import com.fenvaro.photos.gallery.simple.ui.children.CutoutChildrenFragment;
import com.fenvaro.photos.gallery.simple.ui.detail.camera.CameraSimpleDetailActivity;
import com.fenvaro.photos.gallery.simple.ui.detail.cutout.CutoutDetailActivity;
import android.net.Uri;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowDialog;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import app.gallery.model.MediaBaseItem;
import collage.collagemaker.photoeditor.R;
import com.fenvaro.photos.gallery.common.lib.ui.photos.PhotosFragment;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem;
import com.fenvaro.photos.gallery.detail.LibCameraDetailActivity;
import com.fenvaro.photos.gallery.home.LibCameraHomeActivity;
import com.fenvaro.photos.gallery.simple.data.GalleryDataHolder;
import com.fenvaro.photos.gallery.simple.data.GalleryRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.home.CameraHomeFragment;
import common.AndroidVersionChecker;
import mediastore.FolderMediaStore;
import state.GalleryStateHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GalleryScreensTest {
    /**
     * DCIM/Camera under the per-test external storage root; image() writes here and the timeline
     * reads from here.
     */
    private File camera;

    @Before
    public void setUp() throws Exception {
        // Environment makes the external storage folder at its first use, under the temp folder of the
        // test running then: a thumbnail load an earlier test left on Glide's threads (through the media
        // store) can make it between two tests, under the ending test's folder and with its files.
        ShadowEnvironment.setExternalStorageDirectory(org.robolectric.RuntimeEnvironment.getTempDirectory().createIfNotExists("external-cache"));
        // On a device the public folders (DCIM, Pictures) are in the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The repository and its sync source are process singletons; each test has a new device.
        GalleryRepository.Companion.setInstance(null);
        // Both the field lookup and setAccessible are needed because the static instance is
        // private; setting it to null forces the next getInstance to build fresh state.
        Field holder = GalleryDataHolder.class.getDeclaredField("instance");
        holder.setAccessible(true);
        holder.set(null, null);
        // The preferences (the vault's PIN) too.
        Field prefs = app.prefs.PrefsManager.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        // Clearing the preferences manager drops any vault PIN cached by an earlier test.
        prefs.set(null, null);
        // Made here, for this test's device, so work left running by an earlier test can't make it.
        GalleryRepository.Companion.setInstance(new GalleryRepository(org.robolectric.RuntimeEnvironment.getApplication()));
        // The bus's main-thread poster is stuck if an earlier test ended with a delivery pending.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // A null defaultInstance makes EventBus.getDefault build a new bus on its next call.
        bus.set(null, null);
        File root = Environment.getExternalStorageDirectory();
        camera = new File(root, "DCIM/Camera");
        camera.mkdirs();
        // The vault and the bin live in hidden folders under the same root, so moving a file into
        // them takes it out of DCIM/Camera.
        AndroidVersionChecker.setPrivateDir(new File(root, ".app/private").getPath());
        AndroidVersionChecker.setRecycleBinDir(new File(root, ".app/recycleBin").getPath());
        Robolectric.setupContentProvider(FolderMediaStore.class, "media");
    }

    private static long time(int day, int hour) {
        // set(...) fixes year, month, day, hour, minute and second but leaves the current
        // milliseconds as they were; the times used here are an hour or more apart, so that
        // leftover cannot change their order.
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MAY, day, hour, 0, 0);
        return c.getTimeInMillis();
    }

    /**
     * Writes an 8 by 6 JPEG into camera and sets its modification time, which decides the day and
     * order the timeline shows it under.
     */
    private File image(String name, long time) throws IOException {
        File file = new File(camera, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        file.setLastModified(time);
        return file;
    }

    /** Runs the main looper until [done] holds; the media store is read off the main thread. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of a looper idle and a 20 ms sleep, about four seconds. There is no
        // assertion here, so on timeout the caller's own assert reports the failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle delivers anything posted by the round in which done became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PhotosFragment timeline(LibCameraHomeActivity home) {
        // The home's container holds CameraHomeFragment, and the timeline is its photosFragment.
        CameraHomeFragment fragment = (CameraHomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
        return fragment.photosFragment;
    }

    /** The timeline's rows: a header's label, or an item's file name. */
    private static List<String> rows(PhotosFragment photos) {
        List<String> rows = new ArrayList<>();
        // Rows follow the adapter's current list, so headers and items come out in display order.
        for (MediaBaseItem item : photos.adapter.currentList()) {
            rows.add(item instanceof TimeLineGroupItem ? ((TimeLineGroupItem) item).getLabel() : new File(((MediaItem) item).getPath()).getName());
        }
        return rows;
    }

    @Test
    public void theTimelineGroupsTheFilesByDay() throws Exception {
        image("a.jpg", time(3, 9));
        image("b.jpg", time(3, 18));
        image("c.jpg", time(5, 12));
        LibCameraHomeActivity home = Robolectric.buildActivity(LibCameraHomeActivity.class).setup().get();
        PhotosFragment photos = timeline(home);
        waitFor(() -> photos.adapter.getItemCount() > 0);
        // Days come newest first, and within a day the newest item comes first: the day 5 header,
        // c.jpg, the day 3 header, then b.jpg at 18:00 before a.jpg at 09:00.
        assertEquals(Arrays.asList("2024-05-05", "c.jpg", "2024-05-03", "b.jpg", "a.jpg"), rows(photos));
        // A picture saved through the media store, as the editor saves one, joins the timeline.
        android.content.ContentValues saved = new android.content.ContentValues();
        saved.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, "d.jpg");
        // The inserted row carries only a display name, as a media-store save might, and still
        // shows up in the timeline.
        home.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved);
        waitFor(() -> indexOf(photos, "d.jpg") >= 0);
        assertTrue(indexOf(photos, "d.jpg") >= 0);
        // A long press starts select mode; the top bar's Cancel ends it.
        photos.getItemCallback().onItemLongClick(new View(home), indexOf(photos, "a.jpg"));
        ViewGroup top = home.findViewById(R.id.select_top_bar);
        // Select mode shows the top bar, and Cancel must hide it again.
        assertEquals(View.VISIBLE, top.getVisibility());
        tapText(top, home.getString(R.string.cgallery_cancel));
        assertEquals(false, photos.getSelectMode());
        assertEquals(View.GONE, top.getVisibility());
    }

    /** Taps the child of [bar] that shows [text]. */
    private static void tapText(ViewGroup bar, String text) {
        // Every child of bar is cast to TextView, so the bar may hold only text children; every
        // child whose text matches is clicked.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (((TextView) bar.getChildAt(i)).getText().toString().equals(text)) bar.getChildAt(i).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the adapter position of the media item with that file name. Headers are skipped in
     * the match but still count as positions, and -1 comes back when no item matches.
     */
    private static int indexOf(BaseMediaFragment grid, String name) {
        List<MediaBaseItem> items = grid.adapter.currentList();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof MediaItem && new File(((MediaItem) items.get(i)).getPath()).getName().equals(name)) return i;
        }
        return -1;
    }

    /** Long-presses [name]'s cell, which selects it, then taps the select bar's [button]. */
    private static void selectAndTap(BaseControlMediaFragment grid, String name, int button) {
        // The long press selects the cell and enters select mode, which makes the bottom control
        // bar's buttons clickable.
        grid.getItemCallback().onItemLongClick(new View(grid.requireContext()), indexOf(grid, name));
        grid.getSelectBottomControlBar().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirmDialog() {
        ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a child screen of the home in its child container, as the album grid does. */
    private static <T extends Fragment> T open(LibCameraHomeActivity home, T child) {
        // commitNow adds the fragment synchronously, so its views and adapter exist by the time it
        // is returned.
        home.getSupportFragmentManager().beginTransaction().add(R.id.child_fragment_container, child).commitNow();
        return child;
    }

    @Test
    public void deleteMovesAnItemToTheRecycleBinAndRestoreBringsItBack() throws Exception {
        image("a.jpg", time(3, 9));
        image("b.jpg", time(3, 18));
        LibCameraHomeActivity home = Robolectric.buildActivity(LibCameraHomeActivity.class).setup().get();
        PhotosFragment photos = timeline(home);
        // A count of 3 is one day header plus the two items.
        waitFor(() -> photos.adapter.getItemCount() == 3);

        selectAndTap(photos, "a.jpg", R.id.select_bar_delete);
        confirmDialog();
        // The media store asks the user; the user agrees.
        photos.onActivityResult(4, android.app.Activity.RESULT_OK, null);
        waitFor(() -> photos.adapter.getItemCount() == 2);
        assertEquals(Arrays.asList("2024-05-03", "b.jpg"), rows(photos));

        RecyclerBinFragment bin =
                open(home, new RecyclerBinFragment());
        waitFor(() -> bin.adapter.getItemCount() == 1);
        selectAndTap(bin, "a.jpg", R.id.select_bar_recover);
        // The bin's restore waits on request code 7.
        bin.onActivityResult(7, android.app.Activity.RESULT_OK, null);
        // The restored item goes back to the timeline under its old day, after b.jpg as before.
        waitFor(() -> photos.adapter.getItemCount() == 3);
        assertEquals(Arrays.asList("2024-05-03", "b.jpg", "a.jpg"), rows(photos));
        assertEquals(0, bin.adapter.getItemCount());
        // The bin left select mode: no restored item stays picked for the next action.
        waitFor(() -> !bin.getSelectMode());
        assertEquals(true, bin.getSelectedItems().isEmpty());
    }

    /** Taps [name]'s cell in [grid] and opens the detail screen that the tap starts. */
    private static Activity openDetail(LibCameraHomeActivity home, BaseMediaFragment grid, String name) throws Exception {
        // The tap needs an ImageView only as an argument. The started intent names the detail
        // class, which is loaded by name, so this one helper opens the timeline's, the bin's and
        // the vault's detail screens; asSubclass throws if the name is not an Activity.
        grid.getItemCallback().onImageClick(new android.widget.ImageView(home), indexOf(grid, name));
        Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
        Activity detail = Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    /**
     * Filled in by detailOfTwo so that a test can check the timeline after acting in the detail
     * screen.
     */
    private PhotosFragment timeline;

    /** a.jpg and b.jpg of 3 May in the timeline, and its detail screen opened on [name]. */
    private GalleryDetailActivity detailOfTwo(String name) throws Exception {
        image("a.jpg", time(3, 9));
        image("b.jpg", time(3, 18));
        LibCameraHomeActivity home = Robolectric.buildActivity(LibCameraHomeActivity.class).setup().get();
        timeline = timeline(home);
        // One header plus a.jpg and b.jpg.
        waitFor(() -> timeline.adapter.getItemCount() == 3);
        return (GalleryDetailActivity) openDetail(home, timeline, name);
    }

    @Test
    public void deleteInTheDetailScreenShowsTheNextItem() throws Exception {
        GalleryDetailActivity detail = detailOfTwo("a.jpg");
        detail.findViewById(R.id.bottom_control_delete).performClick();
        confirmDialog();
        // The media store asks for write access; the user agrees.
        detail.getDetailFragment().onActivityResult(2, Activity.RESULT_OK, null);
        waitFor(() -> detail.getDetailFragment().getMediaItems().size() == 1);
        // With a.jpg gone, the screen moves on to the only item left, b.jpg.
        assertEquals("b.jpg", detail.getDetailFragment().getCurrentItem().getDisplayName());
        assertEquals(Arrays.asList("2024-05-03", "b.jpg"), rows(timeline));
    }

    @Test
    public void restoreInTheDetailScreenOfTheRecycleBinBringsTheItemBack() throws Exception {
        image("a.jpg", time(3, 9));
        LibCameraHomeActivity home = Robolectric.buildActivity(LibCameraHomeActivity.class).setup().get();
        PhotosFragment photos = timeline(home);
        // One header plus a.jpg.
        waitFor(() -> photos.adapter.getItemCount() == 2);
        selectAndTap(photos, "a.jpg", R.id.select_bar_delete);
        confirmDialog();
        photos.onActivityResult(4, Activity.RESULT_OK, null);
        RecyclerBinFragment bin = open(home, new RecyclerBinFragment());
        waitFor(() -> bin.adapter.getItemCount() == 1);
        Activity detail = openDetail(home, bin, "a.jpg");
        detail.findViewById(R.id.bottom_control_recover).performClick();
        // The media store asks the user to take it out of the trash; the user agrees.
        shadowOf(detail).callOnActivityResult(shadowOf(detail).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, null);
        waitFor(() -> photos.adapter.getItemCount() == 2);
        assertEquals(Arrays.asList("2024-05-03", "a.jpg"), rows(photos));
        assertEquals(true, new File(camera, "a.jpg").exists());
        // The restored item left the bin's detail screen, which closed with nothing left to show.
        waitFor(detail::isFinishing);
        assertEquals(true, detail.isFinishing());
    }

    @Test
    public void moveToAnAlbumInTheDetailScreen() throws Exception {
        image("a.jpg", time(3, 9));
        image("b.jpg", time(3, 18));
        File trip = new File(Environment.getExternalStorageDirectory(), "Pictures/Trip");
        trip.mkdirs();
        // t.jpg is written in Camera with a time on day 1 and then moved into Trip, so Trip is a
        // second album with its own day.
        image("t.jpg", time(1, 9)).renameTo(new File(trip, "t.jpg"));
        LibCameraHomeActivity home = Robolectric.buildActivity(LibCameraHomeActivity.class).setup().get();
        PhotosFragment photos = timeline(home);
        // Two day headers plus three items.
        waitFor(() -> photos.adapter.getItemCount() == 5);
        GalleryDetailActivity detail = (GalleryDetailActivity) openDetail(home, photos, "a.jpg");
        detail.findViewById(R.id.bottom_control_more).performClick();
        tapMenuItem(R.id.cgallery_detail_action_move2Album);
        // The album picker: tap Trip.
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        GalleryPickerActivity picker = Robolectric.buildActivity(GalleryPickerActivity.class, pick).setup().get();
        RecyclerView albums = picker.findViewById(R.id.album_list);
        // Two albums, Camera and Trip.
        waitFor(() -> albums.getAdapter().getItemCount() == 2);
        for (int i = 0; i < 2; i++) {
            View album = albums.findViewHolderForAdapterPosition(i).itemView;
            // find returns the first TextView in the row's view tree, taken here as the album
            // name.
            if (find(album, TextView.class).getText().toString().equals("Trip")) album.performClick();
        }
        // The picker's result code and intent are delivered to the detail screen as the result of
        // the start recorded above.
        shadowOf(detail).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The media store asks for write access; the user agrees.
        shadowOf(detail).callOnActivityResult(shadowOf(detail).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, null);
        // The move counts as done once the file exists in Trip and the shown item's path starts
        // with Trip's path.
        waitFor(() -> new File(trip, "a.jpg").exists() && detail.getDetailFragment().getCurrentItem().getPath().startsWith(trip.getPath()));
        assertEquals("Moved", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The screen shows the photo at its new place, and the timeline lists it once.
        assertEquals(new File(trip, "a.jpg").getPath(), detail.getDetailFragment().getCurrentItem().getPath());
        // a.jpg keeps its day-3 place between b.jpg and the day-1 group, listed once, now from
        // Trip.
        assertEquals(Arrays.asList("2024-05-03", "b.jpg", "a.jpg", "2024-05-01", "t.jpg"), rows(photos));
    }

    @Test
    public void aVideoPlaysPausesAndPlaysAgainInTheDetailScreen() throws Exception {
        File video = new File(camera, "v.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // 100 zero bytes with an .mp4 name are enough for the store to list a video; the test
            // never decodes them.
            out.write(new byte[100]);
        }
        video.setLastModified(time(3, 9));
        LibCameraHomeActivity home = Robolectric.buildActivity(LibCameraHomeActivity.class).setup().get();
        PhotosFragment photos = timeline(home);
        waitFor(() -> photos.adapter.getItemCount() == 2);
        GalleryDetailActivity detail = (GalleryDetailActivity) openDetail(home, photos, "v.mp4");
        com.fenvaro.photos.gallery.common.lib.ui.detail.BaseGalleryDetailFragment fragment =
                (com.fenvaro.photos.gallery.common.lib.ui.detail.BaseGalleryDetailFragment) detail.getDetailFragment();
        View play = detail.findViewById(R.id.detail_play_btn);
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The play button's selected state marks playback as running.
        assertEquals(true, play.isSelected());
        // A tap pauses it; the next plays it again.
        play.performClick();
        assertEquals(false, play.isSelected());
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, play.isSelected());
        // At its end the slide show waits for it no longer, and the button plays it again.
        shadowOf(fragment.getDetailPage().getVideoView()).getOnCompletionListener().onCompletion(null);
        assertEquals(false, fragment.mSlideControl.getWaitForVideo());
        assertEquals(false, play.isSelected());
    }

    @Test
    public void aTapOnThePhotoStopsTheSlideShow() throws Exception {
        // b.jpg is the newest, so the slide show starts on it.
        GalleryDetailActivity detail = detailOfTwo("b.jpg");
        com.fenvaro.photos.gallery.common.lib.ui.detail.BaseGalleryDetailFragment fragment =
                (com.fenvaro.photos.gallery.common.lib.ui.detail.BaseGalleryDetailFragment) detail.getDetailFragment();
        detail.findViewById(R.id.bottom_control_more).performClick();
        tapMenuItem(R.id.cgallery_detail_action_slideShow);
        // The show goes full screen and moves on every 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertEquals(true, fragment.isImmersiveMode());
        assertEquals("a.jpg", fragment.getCurrentItem().getDisplayName());
        fragment.getDetailPage().mImageView.performClick();
        assertEquals(false, fragment.isSlideShowRunning());
        assertEquals(false, fragment.isImmersiveMode());
        // After the tap stops the show, another four seconds leave the screen still on a.jpg.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertEquals("a.jpg", fragment.getCurrentItem().getDisplayName());
    }

    /** Taps the item [id] of the menu open in a popup window. */
    private static void tapMenuItem(int id) {
        // The last root view name belongs to the window added most recently, the popup menu; the
        // first ListView in it is the menu.
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        String[] roots = windows.getViewRootNames();
        android.widget.ListView menu = find(windows.getRootView(roots[roots.length - 1]), android.widget.ListView.class);
        for (int i = 0; i < menu.getCount(); i++) {
            // Every item whose id matches is clicked, and the idle then runs the menu action.
            if (((android.view.MenuItem) menu.getItemAtPosition(i)).getItemId() == id) menu.performItemClick(null, i, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Searches depth first, checking the view itself before its children, and returns null
        // when nothing matches.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void tapKeys(RecyclerView keypad, int... keys) {
        for (int key : keys) {
            // Keys 1 to 9 map to positions 0 to 8 and key 0 maps to position 10, so 1, 2, 3, 4
            // taps positions 0, 1, 2, 3.
            keypad.findViewHolderForAdapterPosition(key == 0 ? 10 : key - 1).itemView.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes [name] private through the timeline's select bar; no PIN yet: it is set, twice. */
    private static void makePrivate(LibCameraHomeActivity home, PhotosFragment photos, String name) throws InterruptedException {
        selectAndTap(photos, name, R.id.select_bar_more);
        // The popup is only inflated, never shown; its item is passed straight to the timeline's
        // menu listener.
        PopupMenu more = new PopupMenu(home, photos.requireView());
        more.inflate(R.menu.menu_select_bottom_more);
        photos.getMMenuItemClickListener().onMenuItemClick(more.getMenu().findItem(R.id.menuMakePrivate));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView keypad = home.findViewById(R.id.pin_keypad);
        // The first entry sets the PIN and the second confirms it.
        tapKeys(keypad, 1, 2, 3, 4);
        tapKeys(keypad, 1, 2, 3, 4);
        // The encryption's progress dialog has come and gone.
        waitFor(() -> !photos.getSelectMode());
    }

    @Test
    public void aPrivateItemLeavesTheTimelineAndDecryptingBringsItBack() throws Exception {
        image("a.jpg", time(3, 9));
        image("b.jpg", time(3, 18));
        LibCameraHomeActivity home = Robolectric.buildActivity(LibCameraHomeActivity.class).setup().get();
        PhotosFragment photos = timeline(home);
        waitFor(() -> photos.adapter.getItemCount() == 3);

        makePrivate(home, photos, "a.jpg");
        waitFor(() -> photos.adapter.getItemCount() == 2);
        assertEquals(Arrays.asList("2024-05-03", "b.jpg"), rows(photos));
        // The file leaves DCIM/Camera and lands in the private folder under the same name.
        assertEquals(false, new File(camera, "a.jpg").exists());
        assertEquals(true, new File(AndroidVersionChecker.getPrivateDir(), "a.jpg").exists());
        // The PIN is stored in the encrypted preferences as the digits entered.
        assertEquals("1234", app.prefs.PrefsManager.Companion.getInstance(home).getEncryptedPrefs().getString("key_prefs_private_password", null));

        PrivateFragment vault =
                open(home, new PrivateFragment());
        waitFor(() -> vault.adapter.getItemCount() == 1);
        // The vault shows a dialog when it opens, and it has to be confirmed before the grid takes
        // taps.
        confirmDialog();
        selectAndTap(vault, "a.jpg", R.id.select_bar_decrypt);
        // The second confirmation is for the decrypt itself.
        confirmDialog();
        waitFor(() -> photos.adapter.getItemCount() == 3);
        assertEquals(Arrays.asList("2024-05-03", "b.jpg", "a.jpg"), rows(photos));
        // The decrypted file is back in DCIM/Camera under its old name.
        assertEquals(true, new File(camera, "a.jpg").exists());
        // The vault left select mode: the decrypted item stays picked for no next action.
        waitFor(() -> !vault.getSelectMode());
        assertEquals(true, vault.getSelectedItems().isEmpty());
    }

    @Test
    public void decryptInTheDetailScreenOfTheVaultBringsTheItemBack() throws Exception {
        image("a.jpg", time(3, 9));
        LibCameraHomeActivity home = Robolectric.buildActivity(LibCameraHomeActivity.class).setup().get();
        PhotosFragment photos = timeline(home);
        waitFor(() -> photos.adapter.getItemCount() == 2);
        makePrivate(home, photos, "a.jpg");
        // The encryption's progress dialog comes and goes before the vault's tip shows.
        waitFor(() -> !photos.getSelectMode());
        PrivateFragment vault = open(home, new PrivateFragment());
        waitFor(() -> vault.adapter.getItemCount() == 1);
        // The vault's opening dialog again, dismissed before the detail screen is opened.
        confirmDialog();
        Activity detail = openDetail(home, vault, "a.jpg");
        detail.findViewById(R.id.bottom_control_decrypt).performClick();
        confirmDialog();
        // The decrypt asks the media store for consent through an IntentSender; its request code
        // is answered with RESULT_OK.
        shadowOf(detail).callOnActivityResult(shadowOf(detail).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, null);
        waitFor(() -> new File(camera, "a.jpg").exists());
        assertEquals(true, new File(camera, "a.jpg").exists());
        // The decrypted item left the vault's detail screen, which closed with nothing left to show.
        waitFor(detail::isFinishing);
        assertEquals(true, detail.isFinishing());
    }

    @Test
    public void renameInTheDetailScreenRenamesTheFile() throws Exception {
        image("a.jpg", time(3, 9));
        image("b.jpg", time(3, 18));
        LibCameraHomeActivity home = Robolectric.buildActivity(LibCameraHomeActivity.class).setup().get();
        PhotosFragment photos = timeline(home);
        waitFor(() -> photos.adapter.getItemCount() == 3);
        // A tap on the cell's image.
        photos.getItemCallback().onImageClick(new android.widget.ImageView(home), indexOf(photos, "a.jpg"));
        Intent open = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(GalleryDetailActivity.class.getName(), open.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<GalleryDetailActivity> opened =
                Robolectric.buildActivity(GalleryDetailActivity.class, open).setup();
        GalleryDetailActivity detail = opened.get();
        shadowOf(Looper.getMainLooper()).idle();
        // A camera photo's bar offers no restore or decrypt.
        assertEquals(View.GONE, detail.findViewById(R.id.bottom_control_recover).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.bottom_control_decrypt).getVisibility());

        // The name of another photo is refused, as an album's is; then a free name is taken.
        rename(detail, "b");
        rename(detail, "beach");
        TextView title = detail.findViewById(R.id.tv_title);
        waitFor(() -> title.getText().toString().equals("beach.jpg"));
        assertEquals("beach.jpg", title.getText().toString());
        // The TreeSet sorts the folder listing; only b.jpg and beach.jpg remain, so a.jpg was
        // renamed rather than copied.
        assertEquals(Arrays.asList("b.jpg", "beach.jpg"), new ArrayList<>(new TreeSet<>(Arrays.asList(camera.list()))));
        waitFor(() -> indexOf(photos, "beach.jpg") >= 0);
        assertEquals(Arrays.asList("2024-05-03", "b.jpg", "beach.jpg"), rows(photos));
        // The label sheet spans the screen.
        detail.findViewById(R.id.detail_drag_add_label).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The label sheet's window is as wide as the detail screen's decor view.
        assertEquals(detail.getWindow().getDecorView().getWidth(),
                org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView().getWidth());
        // A favourite; back from the detail screen, the timeline takes taps again and marks it.
        detail.findViewById(R.id.bottom_control_favorite).performClick();
        waitFor(() -> detail.getDetailFragment().getCurrentItem().isFavorite());
        // Taking the detail screen through pause, stop and destroy is what takes the timeline out
        // of its in-detail state.
        opened.pause().stop().destroy();
        assertEquals(false, photos.getInDetail());
        RecyclerView grid = photos.getRecyclerView();
        // The grid is measured and laid out again at its own size so that the cell for beach.jpg
        // is bound and shows its favourite mark.
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
        View cell = grid.findViewHolderForAdapterPosition(indexOf(photos, "beach.jpg")).itemView;
        assertEquals(View.VISIBLE, cell.findViewById(R.id.iv_favorite).getVisibility());
    }

    /** Renames the shown photo through the top bar's Rename; the media store asks for write access, the user agrees. */
    private static void rename(GalleryDetailActivity detail, String name) {
        Toolbar toolbar = detail.findViewById(R.id.gallery_detail_toolbar);
        // Rename is reached through the toolbar menu by id, which opens the name dialog.
        toolbar.getMenu().performIdentifierAction(R.id.cgallery_detail_action_rename, 0);
        Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The first EditText in the dialog holds the new name without its extension.
        find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        confirmDialog();
        // The detail fragment's rename waits on request code 3.
        detail.getDetailFragment().onActivityResult(3, android.app.Activity.RESULT_OK, null);
    }

    @Test
    public void aNewAlbumReceivesTheCopiedPhotos() throws Exception {
        image("a.jpg", time(3, 9));
        image("b.jpg", time(3, 18));
        Intent intent = new Intent()
                .putExtra("key-album-name", "Trip").putExtra("key-select-album", false).putExtra("args-media-type", 1);
        GalleryPickerActivity picker =
                Robolectric.buildActivity(GalleryPickerActivity.class, intent).setup().get();
        RecyclerView albums = picker.findViewById(R.id.album_list);
        // Only the Camera album exists, so the first row opens it.
        waitFor(() -> albums.getAdapter().getItemCount() == 1);
        albums.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PickerListFragment list =
                (PickerListFragment) picker.getSupportFragmentManager()
                        .getFragments().get(0).getChildFragmentManager().findFragmentById(R.id.container);
        waitFor(() -> list.adapter.getItemCount() == 2);
        // Each click toggles one photo in the selection, so both end up picked.
        list.getItemCallback().onClick(new View(picker), indexOf(list, "a.jpg"));
        list.getItemCallback().onClick(new View(picker), indexOf(list, "b.jpg"));
        picker.findViewById(R.id.cgallery_multi_picker_ok).performClick();
        AlertDialog choice = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The first choice in the dialog is the one that leaves the originals in Camera, as the
        // last assertion checks.
        choice.getListView().performItemClick(null, 0, 0);
        File trip = new File(Environment.getExternalStorageDirectory(), "Pictures/Trip");
        waitFor(() -> picker.isFinishing());
        // Trip receives both files, and a.jpg is still in Camera.
        assertEquals(Arrays.asList("a.jpg", "b.jpg"), new ArrayList<>(new TreeSet<>(Arrays.asList(trip.list()))));
        assertEquals(true, new File(camera, "a.jpg").exists());
    }

    @Test
    public void deletingAnAlbumEmptiesItAndLeavesSelectMode() throws Exception {
        File trip = new File(Environment.getExternalStorageDirectory(), "Pictures/Trip");
        trip.mkdirs();
        // a.jpg moves into Trip right after it is written, so Trip is the only album.
        image("a.jpg", time(3, 9)).renameTo(new File(trip, "a.jpg"));
        LibCameraHomeActivity home = Robolectric.buildActivity(LibCameraHomeActivity.class).setup().get();
        com.fenvaro.photos.gallery.album.LibCameraAlbumFragment albums =
                ((CameraHomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.container)).albumFragment;
        waitFor(() -> albums.albumAdapter.getItemCount() == 1);
        // In the album, the top bar's share hands the picked photos on.
        albums.onClick(new View(home), 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The album's media grid is added under the tag AlbumChildFragment.
        BaseControlMediaFragment child = (BaseControlMediaFragment) home.getSupportFragmentManager().findFragmentByTag("AlbumChildFragment");
        waitFor(() -> child.adapter.getItemCount() == 1);
        child.getItemCallback().onItemLongClick(new View(home), indexOf(child, "a.jpg"));
        // Earlier starts are cleared so that the next started activity is the share chooser.
        shadowOf(home).clearNextStartedActivities();
        tapText(child.requireView().findViewById(R.id.select_top_bar), home.getString(R.string.fenvaro_share));
        // The chooser carries the ACTION_SEND intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, ((Intent) shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // A long press on the album enters the albums' select mode, where the delete button lives.
        albums.onItemLongClick(0);
        albums.requireView().findViewById(R.id.album_delete).performClick();
        confirmDialog();
        // The trash request is made off the main thread, so the test waits for it before
        // answering.
        waitFor(() -> shadowOf(home).getLastIntentSenderRequest() != null);
        // The media store asks the user to trash the album's media; the user agrees.
        shadowOf(home).callOnActivityResult(shadowOf(home).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, null);
        waitFor(() -> albums.albumAdapter.getItemCount() == 0 && !albums.isSelectMode());
        assertEquals(0, albums.albumAdapter.getItemCount());
        assertEquals(false, albums.isSelectMode());
        // Once the album is gone, select mode ends and the select bar hides.
        assertEquals(View.GONE, albums.requireView().findViewById(R.id.album_select_bar).getVisibility());
    }

    @Test
    public void searchFindsAnItemByName() throws Exception {
        image("beach.jpg", time(3, 9));
        image("city.jpg", time(3, 18));
        LibCameraHomeActivity home = Robolectric.buildActivity(LibCameraHomeActivity.class).setup().get();
        SearchResultFragment results =
                new SearchResultFragment();
        // The query is set before the fragment is attached, so the search runs against it on open;
        // BEACH in upper case matches beach.jpg.
        results.setSearchText("BEACH");
        open(home, results);
        TextView count = home.findViewById(R.id.tv_result_count);
        waitFor(() -> count.getText().length() > 0);
        assertEquals("1 items", count.getText().toString());
        // The results are read from the shared search holder, which the fragment fills.
        List<MediaItem> found = search.SearchDataHolder.mediaItems.getValue();
        assertEquals("beach.jpg", found.get(0).getDisplayName());
        assertEquals(1, found.size());
    }

    @Test
    public void anOutsideAppOpensAnImageInTheViewer() throws Exception {
        image("a.jpg", time(3, 9));
        File beach = image("beach.jpg", time(3, 18));
        // The content Uri is built from the store's id for the file, as an outside app would
        // receive it.
        Uri uri = android.content.ContentUris.withAppendedId(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, FolderMediaStore.Companion.idOf(beach));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/jpeg");
        // The manifest resolves ACTION_VIEW for image/jpeg to the viewer activity.
        assertEquals(ActionViewActivity.class.getName(), org.robolectric.RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(view, 0).activityInfo.name);
        ActionViewActivity viewer = Robolectric.buildActivity(ActionViewActivity.class, view).setup().get();
        waitFor(() -> viewer.findViewById(R.id.tv_title) != null && ((TextView) viewer.findViewById(R.id.tv_title)).length() > 0);
        // The viewer's title shows the name without its extension.
        assertEquals("beach", ((TextView) viewer.findViewById(R.id.tv_title)).getText().toString());

        // More, Rename: the media store asks for write access, the user agrees; the title follows.
        viewer.findViewById(R.id.bottom_control_more).performClick();
        // The More menu opens in the latest popup window; its first ListView is searched, and
        // position 2 is Rename.
        android.widget.ListView more = find(shadowOf(viewer.getApplication()).getLatestPopupWindow().getContentView(), android.widget.ListView.class);
        more.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("sea");
        confirmDialog();
        shadowOf(viewer).callOnActivityResult(shadowOf(viewer).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, null);
        waitFor(() -> "sea".contentEquals(((TextView) viewer.findViewById(R.id.tv_title)).getText()));
        assertEquals("sea", ((TextView) viewer.findViewById(R.id.tv_title)).getText().toString());

        viewer.findViewById(R.id.bottom_control_share).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        // The shared stream is still the original id-based Uri after the rename.
        assertEquals(uri, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));

        // Delete: the media store asks the user, who agrees; the viewer goes on to the folder's other photo.
        viewer.findViewById(R.id.bottom_control_delete).performClick();
        confirmDialog();
        shadowOf(viewer).callOnActivityResult(shadowOf(viewer).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, null);
        // The viewer lists the folder's photos, so after the delete only a.jpg is left.
        waitFor(() -> viewer.getDetailFragment().getMediaItems().size() == 1);
        assertEquals("a.jpg", viewer.getDetailFragment().getCurrentItem().getDisplayName());
    }

    @Test
    public void aCutoutOpenedFromItsAlbumIsSavedToTheGallery() throws Exception {
        // A saved cutout: the cutout screen writes it to files/cutout and records it in the gallery.
        File dir = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "cutout");
        dir.mkdirs();
        File cutout = new File(dir, "cutout_1.png");
        try (FileOutputStream out = new FileOutputStream(cutout)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The cutout is recorded through the repository's sync source, the way the cutout screen
        // records a saved cutout.
        GalleryRepository.Companion.getInstance().getDataSourceSync().insertCacheImage(cutout.getPath(), "image/png");
        // Nothing in the program starts the cutout album yet: the extras are the ones its fragment reads.
        Intent intent = new Intent().putExtra("key-album-path", dir.getPath()).putExtra("key-file-source-type", 1).putExtra("args-media-type", 1);
        CutoutAlbumChildrenActivity album = Robolectric.buildActivity(CutoutAlbumChildrenActivity.class, intent).setup().get();
        CutoutChildrenFragment children = album.mChildrenFragment;
        waitFor(() -> children.adapter.getItemCount() == 1);
        // A tap on the only cell starts the cutout detail screen for a result.
        children.getItemCallback().onClick(new View(album), 0);
        CutoutDetailActivity detail = Robolectric.buildActivity(CutoutDetailActivity.class,
                shadowOf(album).getNextStartedActivityForResult().intent).setup().get();
        TextView title = detail.findViewById(R.id.tv_title);
        waitFor(() -> title.length() > 0);
        assertEquals("cutout_1.png", title.getText().toString());

        detail.findViewById(R.id.bottom_control_more).performClick();
        // The menu opened in a popup window: tap its "Save to gallery".
        tapMenuItem(R.id.cgallery_detail_action_save_to_gallery);
        // DIRECTORY_DCIM resolves under the external storage root set in setUp, so the copy is
        // expected at root/DCIM/Gallery.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Gallery/cutout_1.png");
        waitFor(() -> detail.isFinishing());
        // Equal lengths show that the saved file is a byte copy of the cutout.
        assertEquals(cutout.length(), saved.length());

        // Select mode: the top bar's share hands the picked cutout on.
        children.getItemCallback().onItemLongClick(new View(album), 0);
        // Earlier starts are cleared so that the next started activity is the share chooser.
        shadowOf(album).clearNextStartedActivities();
        tapText(children.requireView().findViewById(R.id.select_top_bar), album.getString(R.string.fenvaro_share));
        assertEquals(Intent.ACTION_SEND, ((Intent) shadowOf(album).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    /** The photo the detail screen's published position points at. */
    private static String shown() {
        // Both values come from the detail screen's published state; a position past the list's
        // end would throw.
        List<MediaItem> items = GalleryStateHolder.detailItems.getValue();
        return items.get(GalleryStateHolder.detailPosition.getValue()).getDisplayName();
    }

    private static Uri contentUri(File file) {
        // Builds the image content Uri from the store's id for the file.
        return android.content.ContentUris.withAppendedId(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, FolderMediaStore.Companion.idOf(file));
    }

    /** The camera's simple detail screen, opened by an outside caller with a photo's Uri and no extras, shows it. */
    @Test
    public void theCameraDetailOpenedWithADataUriWithoutExtrasShowsThePhoto() throws Exception {
        Uri uri = contentUri(image("a.jpg", time(3, 9)));
        // The intent has only the data Uri, so the screen must work out the list and the position
        // from the Uri alone.
        Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CameraSimpleDetailActivity.class).setData(uri);
        CameraSimpleDetailActivity detail = Robolectric.buildActivity(CameraSimpleDetailActivity.class, open).setup().get();
        waitFor(() -> detail.getDetailFragment().isAdded());
        assertTrue(detail.getDetailFragment().isAdded());
        assertEquals("a.jpg", shown());
    }

    /** The camera's detail screen, reloaded after a photo before the shown one leaves the store, still shows that photo. */
    @Test
    public void theCameraDetailReloadedAfterARemovalKeepsTheSamePhoto() throws Exception {
        // c.jpg at 18:00, b.jpg at 12:00 and a.jpg at 09:00 give the list order c, b, a, so b.jpg
        // sits at position 1.
        Uri newest = contentUri(image("c.jpg", time(3, 18)));
        Uri middle = contentUri(image("b.jpg", time(3, 12)));
        image("a.jpg", time(3, 9));
        Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), LibCameraDetailActivity.class)
                .setData(middle).putExtra("key-album-path", camera.getPath());
        LibCameraDetailActivity detail = Robolectric.buildActivity(LibCameraDetailActivity.class, open).setup().get();
        waitFor(() -> detail.getDetailFragment().isAdded() && detail.getDetailFragment().getCurrentItem() != null);
        assertEquals(3, GalleryStateHolder.detailItems.getValue().size());
        assertEquals(1, (int) GalleryStateHolder.detailPosition.getValue());
        // The first photo of the list leaves the media store; the store's change reaches the screen as a memory update.
        org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().delete(newest, null, null);
        waitFor(() -> GalleryStateHolder.detailItems.getValue().size() == 2);
        assertEquals(2, GalleryStateHolder.detailItems.getValue().size());
        // b.jpg moves to position 0 in the shorter list and is still the photo shown.
        assertEquals("b.jpg", shown());
    }
}
