package callback;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

import androidx.fragment.app.FragmentManager;

import com.fenvaro.aicutoutlib.AiCutoutLibraryActivity;
import com.fenvaro.lib.photos.download.bean.CutoutBackground;
import com.fenvaro.lib.photos.download.bean.CutoutStencil;

import java.util.ArrayList;

import collage.collagemaker.photoeditor.R;

/**
 * What the cutout background screens (save page, background shops) get from CallbackFactory's
 * provider: the host app's side of the background editor. The save page offers a new cutout only
 * while one is there.
 */
public class BackgroundCallback {
    /** Group of R.array.backgroundTitle that each R.array.backgroundStencilTitle entry goes in. */
    private static final int[] STENCIL_GROUPS = {1, 4, 5, 8, 11, 10, 12};
    /** Group of R.array.backgroundTitle that each R.array.backgroundImageTitle entry goes in. */
    private static final int[] IMAGE_GROUPS = {7, 3, 6, 9, 2, 13, 14, 15, 16};

    /**
     * Cuts out the photo picked in data (key-select-paths) and, from a shop, sets the shop's
     * stencil or background under it: the background editor opens on that group and item.
     */
    public static void openCutout(Activity activity, CutoutStencil stencil, CutoutBackground background, Intent data,
                                  FragmentManager fragmentManager, boolean fromShop) {
        ArrayList<String> paths = data == null ? null : data.getStringArrayListExtra("key-select-paths");
        if (paths == null || paths.isEmpty()) {
            return;
        }
        Intent intent = new Intent(activity, AiCutoutLibraryActivity.class).putExtra("imagePath", paths.get(0));
        if (fromShop && (stencil != null || background != null)) {
            Resources res = activity.getResources();
            String[] titles = res.getStringArray(R.array.backgroundTitle);
            int group = stencil != null
                    ? groupOf(res.getStringArray(R.array.backgroundStencilTitle), STENCIL_GROUPS, stencil.cutoutGroupName)
                    : groupOf(res.getStringArray(R.array.backgroundImageTitle), IMAGE_GROUPS, background.cutoutGroupName);
            int width = stencil != null ? stencil.cutoutWidth : background.width;
            int height = stencil != null ? stencil.cutoutHeight : background.height;
            intent.putExtra("key_shop_fileName", stencil != null ? stencil.fileName : background.fileName)
                    .putExtra("key_background_title", group < 0 ? null : titles[group])
                    .putExtra("key_stencil_background_position", stencil != null ? 0 : 1)
                    .putExtra("key_background_radio", height != 0 ? (float) width / height : 0.5625f)
                    .putExtra("key_is_show_background_fragment", true);
        }
        activity.startActivity(intent);
    }

    private static int groupOf(String[] shopTitles, int[] groups, String groupName) {
        for (int i = 0; i < shopTitles.length && i < groups.length; i++) {
            if (shopTitles[i].equals(groupName)) {
                return groups[i];
            }
        }
        return -1;
    }
}
