/*
 * Robolectric tests for the simple gallery picker, run over a camera folder of four files with set
 * modification times, served through a content provider registered for the media store. setUp
 * resets the repository and data-holder singletons, then writes the files. open builds the picker
 * and finds its list fragment. pick and next replay the taps a user makes, and media, names and
 * item read the list from the fragment's view model. The fields picker, activity and list are
 * shared by these helpers, so open must run first, and they must be re-read whenever the activity
 * is rebuilt.
 */
package com.fenvaro.photos.gallery.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import collage.collagemaker.photoeditor.R;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.simple.data.GalleryDataHolder;
import com.fenvaro.photos.gallery.simple.data.GalleryRepository;
import com.fenvaro.photos.gallery.simple.ui.detail.SelectDetailActivity;
import com.fenvaro.photos.gallery.simple.ui.select.CGallerySelectActivity;
import com.fenvaro.photos.gallery.simple.ui.select.CGallerySelectWithTimeActivity;
import com.fenvaro.photos.gallery.simple.ui.select.fragment.SelectWithTimeFragment;
import com.fenvaro.photos.gallery.simple.ui.select.fragment.SelectFragment;
import com.fenvaro.photos.gallery.simple.ui.select.fragment.SelectListFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mediastore.FolderMediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    /**
     * The DCIM/Camera folder under the per-test external storage, which holds the four media files
     * each test starts with.
     */
    private File camera;
    /**
     * Kept so tests can recreate, pause or resume the picker after it has been set up.
     */
    private ActivityController<CGallerySelectActivity> picker;
    private Activity activity;
    /**
     * The list fragment whose view model holds the media result; after a recreate it belongs to
     * the old activity and must be looked up again.
     */
    private SelectListFragment list;

    @Before
    public void setUp() throws Exception {
        // Environment makes the external storage folder at its first use, under the temp folder of the
        // test running then: a thumbnail load an earlier test left on Glide's threads (through the media
        // store) can make it between two tests, under the ending test's folder and with its files.
        ShadowEnvironment.setExternalStorageDirectory(RuntimeEnvironment.getTempDirectory().createIfNotExists("external-cache"));
        // The repository and its sync source are process singletons; each test has a new device.
        GalleryRepository.Companion.setInstance(null);
        // The data holder's static instance field is cleared through reflection, so each test
        // starts without the previous test's holder.
        Field holder = GalleryDataHolder.class.getDeclaredField("instance");
        holder.setAccessible(true);
        holder.set(null, null);
        camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        // The times 1000 to 4000 ms set the order the tests expect, newest first: d.mp4, c.gif,
        // b.png, a.jpg.
        image("a.jpg", Bitmap.CompressFormat.JPEG, 1000);
        image("b.png", Bitmap.CompressFormat.PNG, 2000);
        // The gif and mp4 files get only a few header bytes rather than real content; the tests
        // pick and filter them by name and type.
        write("c.gif", 3000);
        write("d.mp4", 4000);
        // The provider is registered under the "media" authority, the one MediaStore uris use,
        // only after the files exist.
        Robolectric.setupContentProvider(FolderMediaStore.class, "media");
    }

    /**
     * An 8x6 bitmap compressed at quality 90 gives a decodable picture; the modification time is
     * set after the stream closes, since writing afterwards would replace it.
     */
    private void image(String name, Bitmap.CompressFormat format, long time) throws IOException {
        File file = new File(camera, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        }
        file.setLastModified(time);
    }

    private void write(String name, long time) throws IOException {
        File file = new File(camera, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("GIF89a".getBytes());
        }
        file.setLastModified(time);
    }

    /**
     * setup() takes the picker through create, start and resume; the select fragment is found by
     * the tag of its simple class name, and waitForMedia(null) waits for the first non-empty list.
     */
    private void open(Intent intent) throws InterruptedException {
        picker = Robolectric.buildActivity(CGallerySelectActivity.class, intent).setup();
        activity = picker.get();
        SelectFragment select = (SelectFragment) ((CGallerySelectActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(SelectFragment.class.getSimpleName());
        list = select.selectListFragment;
        waitForMedia(null);
    }

    /** Waits for a non-empty media list other than before. */
    private void waitForMedia(List<MediaItem> before) throws InterruptedException {
        // The media store is read off the main thread.
        for (int i = 0; i < 200 && (media().isEmpty() || media() == before); i++) {
            // Idling the main looper delivers the view model's posted results; the loop gives up
            // after 200 rounds of 20 ms, about four seconds, without failing, so a timeout shows
            // up in the later assertions.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Runs anything posted after the last check, so the list views match the media result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives an empty list until the view model has posted a result, so callers never handle null.
     */
    private List<MediaItem> media() {
        return list.getSelectViewModel().getMediaResult().getValue() == null ? new ArrayList<>()
                : list.getSelectViewModel().getMediaResult().getValue().getMediaItems();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (MediaItem item : media()) names.add(new File(item.getPath()).getName());
        return names;
    }

    /**
     * Looks the item up by file name; a name not in the list gives index -1, and get then throws.
     */
    private MediaItem item(String name) {
        return media().get(names().indexOf(name));
    }

    private void pick(String name) {
        // The path a tap on the cell takes.
        list.getAdapter().getHolderListener().onImageClick(new ImageView(activity), names().indexOf(name));
        // Runs the work the click posted, such as a result or a change to the next button, before
        // the test checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void next() {
        activity.findViewById(R.id.cgallery_select_multi_next).performClick();
    }

    private Intent launcherIntent(int min, int max, int mediaType) {
        // The picker is launched from a bare host activity with request code 7, and the started
        // intent is read back rather than started, so tests can add extras to it first.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleGalleryLauncher.Companion.launchSelector(host, 7, min, max, null, false, false, mediaType, true);
        return shadowOf(host).getNextStartedActivityForResult().intent;
    }

    @Test
    public void picksImagesOfTheStoreAndReturnsTheirUrisAndPaths() throws Exception {
        // With media type 1 all four files are listed, the video included.
        open(launcherIntent(1, 9, 1));
        assertEquals(Arrays.asList("d.mp4", "c.gif", "b.png", "a.jpg"), names());
        pick("a.jpg");
        pick("b.png");
        next();

        // The result lists paths, uris and mime types in pick order, a.jpg before b.png.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Arrays.asList(new File(camera, "a.jpg").getPath(), new File(camera, "b.png").getPath()),
                result.getStringArrayListExtra("key-select-paths"));
        assertEquals(Arrays.asList(item("a.jpg").getUri(), item("b.png").getUri()),
                SimpleGalleryLauncher.getSelectedUris(result));
        assertEquals(Arrays.asList("image/jpeg", "image/png"), result.getStringArrayListExtra("key-select-mime-types"));
    }

    @Test
    public void listsTheMediaOfTheChosenFolderAlbum() throws Exception {
        File other = new File(Environment.getExternalStorageDirectory(), "Pictures/Trips");
        other.mkdirs();
        // Moving b.png gives a second folder album; under media type 2 the video is left out, so
        // "All" counts three.
        new File(camera, "b.png").renameTo(new File(other, "b.png"));
        open(launcherIntent(1, 9, 2));
        SelectFragment select = (SelectFragment) ((CGallerySelectActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(SelectFragment.class.getSimpleName());
        List<String> albums = new ArrayList<>();
        // The loop stops at the first null album, past the end of the adapter.
        for (int i = 0; select.albumAdapter.getAlbum(i) != null; i++) {
            albums.add(select.albumAdapter.getAlbum(i).getDisplayName(activity) + " " + select.albumAdapter.getAlbum(i).getCount());
        }
        assertEquals(Arrays.asList("All 3", "Camera 2", "Trips 1"), albums);
        // The closed card, slid up out of sight, leaves the top bar (close, album name) uncovered.
        assertFalse(select.albumCard.getGlobalVisibleRect(new android.graphics.Rect()));

        // The current list object is kept so waitForMedia waits for the new list loaded for album
        // index 2, Trips.
        List<MediaItem> all = media();
        select.getAlbumItemListener().onItemClick(new ImageView(activity), 2);
        waitForMedia(all);
        assertEquals(Arrays.asList("b.png"), names());
    }

    @Test
    public void theMissingPermissionTipAsksForMediaAccess() throws Exception {
        open(launcherIntent(1, 9, 1));
        android.view.View tip = activity.findViewById(R.id.tips_need_more_permission);
        assertEquals(android.view.View.VISIBLE, tip.getVisibility());
        tip.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the tip requests permissions, and READ_MEDIA_IMAGES must be among them.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(android.Manifest.permission.READ_MEDIA_IMAGES));
    }

    @Test
    public void keepsThePicksWhenThePickerIsRecreated() throws Exception {
        // With a maximum of 2, a.jpg must outlive the recreate; c.gif is then a third pick and is
        // refused, so only a and b come back.
        open(launcherIntent(1, 2, 1));
        pick("a.jpg");
        picker.recreate();
        // recreate builds a new activity and fragments, so activity and list are looked up again.
        activity = picker.get();
        list = ((SelectFragment) ((CGallerySelectActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(SelectFragment.class.getSimpleName())).selectListFragment;
        waitForMedia(null);
        pick("b.png");
        pick("c.gif");
        next();
        assertEquals(Arrays.asList(new File(camera, "a.jpg").getPath(), new File(camera, "b.png").getPath()),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("key-select-paths"));
    }

    @Test
    public void singlePickReturnsAtOnceWithTheUriAsData() throws Exception {
        // With a maximum of 1, a single tap finishes the picker at once, with the uri as the
        // intent data and no next click.
        open(launcherIntent(1, 1, 2));
        pick("b.png");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(item("b.png").getUri(), shadowOf(activity).getResultIntent().getData());
    }

    @Test
    public void previewPicksTheShownItemForThePicker() throws Exception {
        open(launcherIntent(1, 9, 1));
        pick("a.jpg");
        // onZoomClick starts the detail activity for a result; the test builds that activity from
        // the started intent itself, pausing the picker as leaving it would.
        list.getAdapter().getHolderListener().onZoomClick(new ImageView(activity), names().indexOf("b.png"));
        Intent preview = shadowOf(activity).getNextStartedActivityForResult().intent;
        picker.pause().stop();
        ActivityController<SelectDetailActivity> detail = Robolectric.buildActivity(SelectDetailActivity.class, preview).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Checking b.png in the preview adds it to the picker's selection, after a.jpg, once the
        // picker resumes.
        detail.get().findViewById(R.id.select_detail_check).performClick();
        detail.pause().stop().destroy();
        picker.start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        next();
        assertEquals(Arrays.asList(new File(camera, "a.jpg").getPath(), new File(camera, "b.png").getPath()),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("key-select-paths"));
    }

    @Test
    public void selectWithTimeFillsOneSlotPerDuration() throws Exception {
        // Two slots of 3000 and 1500 ms; their labels read "3s" and "1.50s".
        Intent intent = new Intent().putExtra("args-media-type", 1).putExtra("key-select-video-times", new long[] {3000, 1500});
        activity = Robolectric.buildActivity(CGallerySelectWithTimeActivity.class, intent).setup().get();
        SelectWithTimeFragment select = (SelectWithTimeFragment) ((CGallerySelectWithTimeActivity) activity)
                .getSupportFragmentManager().findFragmentByTag(SelectWithTimeFragment.class.getSimpleName());
        list = select.selectListFragment;
        waitForMedia(null);
        assertEquals("3s", select.getSelectedItems().get(0).getLabel());
        assertEquals("1.50s", select.getSelectedItems().get(1).getLabel());
        assertFalse(select.albumCard.getGlobalVisibleRect(new android.graphics.Rect()));

        // Picking d.mp4 fills no slot, so the selection stays empty.
        pick("d.mp4");
        assertTrue(list.getSelectedMediaItems().isEmpty());
        pick("b.png");
        // Next stays disabled until every slot is filled, and the paths come back in slot order,
        // b.png then a.jpg.
        assertFalse(activity.findViewById(R.id.cgallery_select_multi_next).isEnabled());
        pick("a.jpg");
        next();
        assertEquals(Arrays.asList(new File(camera, "b.png").getPath(), new File(camera, "a.jpg").getPath()),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("key-select-paths"));
    }

    @Test
    public void enforcesTheMinimumAndMaximumCounts() throws Exception {
        // Minimum and maximum are both 2: next is disabled with one pick, and a third pick is
        // refused.
        open(launcherIntent(2, 2, 1));
        pick("a.jpg");
        assertFalse(activity.findViewById(R.id.cgallery_select_multi_next).isEnabled());
        pick("b.png");
        pick("c.gif");
        assertEquals(2, list.getSelectedMediaItems().size());
        assertTrue(activity.findViewById(R.id.cgallery_select_multi_next).isEnabled());
        next();
        assertEquals(2, shadowOf(activity).getResultIntent().getStringArrayListExtra("key-select-paths").size());
    }

    @Test
    public void leavesOutVideosAndGifsWhenAsked() throws Exception {
        open(launcherIntent(1, 9, 2));
        assertEquals(Arrays.asList("c.gif", "b.png", "a.jpg"), names());
        // The second open replaces the shared fields; the gif filter extra leaves out c.gif while
        // media type 1 keeps the video.
        open(launcherIntent(1, 9, 1).putExtra("args-filter-out-gif", true));
        assertEquals(Arrays.asList("d.mp4", "b.png", "a.jpg"), names());
    }

    @Test
    public void outsidePickWithAllowMultipleReturnsClipData() throws Exception {
        open(new Intent(Intent.ACTION_PICK).setType("image/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
        assertEquals(Arrays.asList("c.gif", "b.png", "a.jpg"), names());
        pick("b.png");
        pick("a.jpg");
        next();
        ClipData clip = shadowOf(activity).getResultIntent().getClipData();
        assertEquals(2, clip.getItemCount());
        assertEquals(item("b.png").getUri(), clip.getItemAt(0).getUri());
        assertEquals(item("a.jpg").getUri(), clip.getItemAt(1).getUri());
    }
}
