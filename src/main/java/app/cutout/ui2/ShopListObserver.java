/*
 * Observes MultiShopFragment's stencil list. On each change, stencils marked downloaded (status 2)
 * whose files are gone are reset and written back on a new thread. The list is then reordered into
 * the fragment's items and copied into its StencilShopAdapter. The write goes through
 * ItemRefreshRunnable when files went missing and through ItemResetRunnable when the preview or
 * mask path was empty.
 */
package app.cutout.ui2;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.background2.StencilShopAdapter;
import app.shop.model.CutoutStencil;

public final class ShopListObserver implements androidx.lifecycle.t_2 {

    public final MultiShopFragment owner;

    public ShopListObserver(MultiShopFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onChanged(Object object) {
        // A null list is ignored entirely.
        List<CutoutStencil> list = (List) object;

        if (list != null) {
            MultiShopFragment fragment = this.owner;

            int index = 0;
            // The count is read once before the loop; entries are changed in place, so the
            // reordering below sees the reset values.
            for (int count = list.size(); index < count; ++index) {
                CutoutStencil sticker = list.get(index);

                if (sticker.status == 2) {
                    // With both preview and mask paths set, the three files are checked. A reset
                    // happens only if one is missing, and then each missing or zero-byte file is
                    // deleted and its path cleared. Example: with the data file missing and the
                    // others present with content, only dataPath becomes empty.
                    if (!TextUtils.isEmpty(sticker.previewPath) && !TextUtils.isEmpty(sticker.maskPath)) {
                        File[] fileSet = new File[]{new File(sticker.previewPath), new File(sticker.maskPath), new File(sticker.dataPath)
                        };

                        if (!fileSet[0].exists() || !fileSet[1].exists() || !fileSet[2].exists()) {

                            sticker.status = 1;
                            sticker.progress = 0;
                            sticker.step = 0;

                            if (!fileSet[0].exists() || fileSet[0].length() == 0L) {
                                fileSet[0].delete();
                                sticker.previewPath = "";
                            }

                            if (!fileSet[1].exists() || fileSet[1].length() == 0L) {
                                fileSet[1].delete();
                                sticker.maskPath = "";
                            }

                            if (!fileSet[2].exists() || fileSet[2].length() == 0L) {
                                fileSet[2].delete();
                                sticker.dataPath = "";
                            }

                            (new Thread(new ItemRefreshRunnable(fragment, sticker))).start();
                        }
                    } else {


                        // Reset to status 1, progress 0 and step 0; each non-empty path, dataPath
                        // included, is passed to c_2.g before ItemResetRunnable writes the
                        // stencil.
                        sticker.status = 1;
                        sticker.progress = 0;
                        sticker.step = 0;

                        String str = sticker.previewPath;

                        if (!TextUtils.isEmpty(str)) {
                            androidx.appcompat.widget.c_2.g(str);
                        }

                        str = sticker.maskPath;

                        if (!TextUtils.isEmpty(str)) {
                            androidx.appcompat.widget.c_2.g(str);
                        }

                        str = sticker.dataPath;

                        if (!TextUtils.isEmpty(str)) {
                            androidx.appcompat.widget.c_2.g(str);
                        }

                        (new Thread(new ItemResetRunnable(fragment, sticker))).start();
                    }
                }
            }

            MultiShopFragment listOwner = this.owner;

            // Selected stencils come first, the rest keep their order after them
            if (listOwner.items != null) {
                // Example: [A, b, C, d] with A and C selected becomes [A, C, b, d].
                List<CutoutStencil> taskList = new ArrayList<>();
                List<CutoutStencil> remainingTasks = new ArrayList<>();

                for (CutoutStencil task:list) {
                    if (task.selected) {
                        taskList.add(task);
                    } else {
                        remainingTasks.add(task);
                    }
                }

                listOwner.items.clear();
                listOwner.items.addAll(taskList);
                listOwner.items.addAll(remainingTasks);
            }

            MultiShopFragment adapterOwner = this.owner;
            StencilShopAdapter adapter = adapterOwner.adapter;
            List<CutoutStencil> taskList = adapterOwner.items;

            // The adapter is refreshed only when items is non-empty, so an empty list leaves its
            // previous contents shown.
            if (taskList != null && taskList.size() > 0) {
                adapter.items.clear();
                adapter.items.addAll(taskList);
                adapter.notifyItems();
            }
        }

    }
}
