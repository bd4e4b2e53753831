package com.fenvaro.photos.gallery.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.simple.data.GalleryDataHolder;
import com.fenvaro.photos.gallery.simple.data.GalleryRepository;
import com.fenvaro.photos.gallery.simple.ui.detail.camera.CameraSimpleDetailActivity;
import common.AndroidVersionChecker;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;
import mediastore.FolderMediaStore;
import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import state.GalleryStateHolder;

/** The camera's detail screens, opened by an outside caller on a photo of the device. */
@RunWith(RobolectricTestRunner.class)
public class CameraDetailActivitiesTest {
    private File camera;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(RuntimeEnvironment.getTempDirectory().createIfNotExists("external-cache"));
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The repository, its sync source and the bus are process singletons; each test has a new device.
        GalleryRepository.Companion.setInstance(null);
        Field holder = GalleryDataHolder.class.getDeclaredField("instance");
        holder.setAccessible(true);
        holder.set(null, null);
        GalleryRepository.Companion.setInstance(new GalleryRepository(RuntimeEnvironment.getApplication()));
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        File root = Environment.getExternalStorageDirectory();
        camera = new File(root, "DCIM/Camera");
        camera.mkdirs();
        AndroidVersionChecker.setPrivateDir(new File(root, ".app/private").getPath());
        AndroidVersionChecker.setRecycleBinDir(new File(root, ".app/recycleBin").getPath());
        Robolectric.setupContentProvider(FolderMediaStore.class, "media");
    }

    private Uri image(String name, long time) throws IOException {
        File file = new File(camera, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        file.setLastModified(time);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, FolderMediaStore.Companion.idOf(file));
    }

    /** Runs the main looper until [done] holds; the media store is read off the main thread. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shown() {
        List<MediaItem> items = GalleryStateHolder.detailItems.getValue();
        return items.get(GalleryStateHolder.detailPosition.getValue()).getDisplayName();
    }

    @Test
    public void aDataUriWithoutExtrasShowsThePhoto() throws Exception {
        Uri uri = image("a.jpg", 1_700_000_000_000L);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CameraSimpleDetailActivity.class).setData(uri);
        CameraSimpleDetailActivity detail = Robolectric.buildActivity(CameraSimpleDetailActivity.class, open).setup().get();
        waitFor(() -> detail.getDetailFragment().isAdded());
        assertTrue(detail.getDetailFragment().isAdded());
        assertEquals("a.jpg", shown());
    }

    @Test
    public void aMemoryUpdateAfterARemovalKeepsTheSamePhoto() throws Exception {
        Uri newest = image("c.jpg", 1_700_000_300_000L);
        Uri middle = image("b.jpg", 1_700_000_200_000L);
        image("a.jpg", 1_700_000_100_000L);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), LibCameraDetailActivity.class)
                .setData(middle).putExtra("key-album-path", camera.getPath());
        LibCameraDetailActivity detail = Robolectric.buildActivity(LibCameraDetailActivity.class, open).setup().get();
        waitFor(() -> detail.getDetailFragment().isAdded() && detail.getDetailFragment().getCurrentItem() != null);
        assertEquals(3, GalleryStateHolder.detailItems.getValue().size());
        assertEquals(1, (int) GalleryStateHolder.detailPosition.getValue());
        // The first photo of the list leaves the media store; the store's change reaches the screen as a memory update.
        RuntimeEnvironment.getApplication().getContentResolver().delete(newest, null, null);
        waitFor(() -> GalleryStateHolder.detailItems.getValue().size() == 2);
        assertEquals(2, GalleryStateHolder.detailItems.getValue().size());
        assertEquals("b.jpg", shown());
    }
}
