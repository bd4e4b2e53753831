package com.fenvaro.photos.gallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import app.gallery.model.MediaBaseItem;
import collage.collagemaker.photoeditor.R;
import com.fenvaro.photos.gallery.common.lib.ui.photos.PhotosFragment;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryScreensTest {
    private File camera;

    @Before
    public void setUp() throws Exception {
        // The repository and its sync source are process singletons; each test has a new device.
        GalleryRepository.Companion.setInstance(null);
        Field holder = GalleryDataHolder.class.getDeclaredField("instance");
        holder.setAccessible(true);
        holder.set(null, null);
        File root = Environment.getExternalStorageDirectory();
        camera = new File(root, "DCIM/Camera");
        camera.mkdirs();
        AndroidVersionChecker.setPrivateDir(new File(root, ".app/private").getPath());
        AndroidVersionChecker.setRecycleBinDir(new File(root, ".app/recycleBin").getPath());
        Robolectric.setupContentProvider(FolderMediaStore.class, "media");
    }

    private static long time(int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MAY, day, hour, 0, 0);
        return c.getTimeInMillis();
    }

    private File image(String name, long time) throws IOException {
        File file = new File(camera, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        file.setLastModified(time);
        return file;
    }

    /** Runs the main looper until [done] holds; the media store is read off the main thread. */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PhotosFragment timeline(LibCameraHomeActivity home) {
        CameraHomeFragment fragment = (CameraHomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
        return fragment.photosFragment;
    }

    /** The timeline's rows: a header's label, or an item's file name. */
    private static List<String> rows(PhotosFragment photos) {
        List<String> rows = new ArrayList<>();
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
        assertEquals(Arrays.asList("2024-05-05", "c.jpg", "2024-05-03", "b.jpg", "a.jpg"), rows(photos));
    }
}
