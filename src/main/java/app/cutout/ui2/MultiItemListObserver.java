/*
 * Reacts to each new list of cutout stencils for a BackgroundFragment, repairing downloaded
 * entries whose files are gone and then republishing the list. A stencil of type 2 depends on
 * three local files: a cover, a background and a thumbnail. If any path is empty or any file is
 * missing, the stencil is reset to type 1 with zero progress and state, stale files are deleted,
 * and a background thread is started for it. The list is then reordered with hot items first into
 * the fragment's stencil list, and the shared delivery counter decides whether the background load
 * starts.
 */
package app.cutout.ui2;

import android.text.TextUtils;

import androidx.lifecycle.Observer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class MultiItemListObserver implements Observer {

    public final BackgroundFragment owner;

    public MultiItemListObserver(BackgroundFragment backgroundFragment) {
        this.owner = backgroundFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        List list = (List) obj;
        if (list != null) {
            BackgroundFragment backgroundFragment = this.owner;
            backgroundFragment.selectedItem++;

            for (int i10 = 0; i10 < list.size(); i10++) {
                com.fenvaro.lib.photos.download.bean.CutoutStencil stencil = (com.fenvaro.lib.photos.download.bean.CutoutStencil) list.get(i10);

                if (stencil.cutoutStencilType == 2) {
                    // Files are checked only when all three paths are set. Otherwise the else
                    // branch resets the stencil and deletes whichever files do have paths.
                    if (!TextUtils.isEmpty(stencil.cutoutCoverLocalPath) && !TextUtils.isEmpty(stencil.cutoutBackgroundLocalPath) && !TextUtils.isEmpty(stencil.cutoutThumbLocalPath)) {
                        File previewFile = new File(stencil.cutoutCoverLocalPath);
                        File maskFile = new File(stencil.cutoutBackgroundLocalPath);
                        File thumbFile = new File(stencil.cutoutThumbLocalPath);

                        // If all three files exist, the stencil keeps type 2 and no thread is
                        // started.
                        if (!previewFile.exists() || !maskFile.exists() || !thumbFile.exists()) {
                            stencil.cutoutStencilType = 1;
                            stencil.progress = 0;
                            stencil.downloadState = 0;

                            // Only a missing or empty file is deleted and has its path cleared, so
                            // a good file from a partial set is kept. For example, an existing
                            // non-empty thumbnail keeps its path while a missing cover's path
                            // becomes empty.
                            if (!previewFile.exists() || previewFile.length() == 0) {
                                previewFile.delete();
                                stencil.cutoutCoverLocalPath = "";
                            }

                            if (!maskFile.exists() || maskFile.length() == 0) {
                                maskFile.delete();
                                stencil.cutoutBackgroundLocalPath = "";
                            }

                            if (!thumbFile.exists() || thumbFile.length() == 0) {
                                thumbFile.delete();
                                stencil.cutoutThumbLocalPath = "";
                            }

                            new Thread(new StencilItemRunnable(backgroundFragment, stencil)).start();
                        }
                    } else {
                        stencil.cutoutStencilType = 1;
                        stencil.progress = 0;
                        stencil.downloadState = 0;

                        // In this branch at least one path is empty, so every file with a path is
                        // deleted, but the path fields themselves stay as they were.
                        String previewPath = stencil.cutoutCoverLocalPath;
                        if (!TextUtils.isEmpty(previewPath)) {
                            new File(previewPath).delete();
                        }

                        String maskPath = stencil.cutoutBackgroundLocalPath;
                        if (!TextUtils.isEmpty(maskPath)) {
                            new File(maskPath).delete();
                        }

                        String thumbPath = stencil.cutoutThumbLocalPath;
                        if (!TextUtils.isEmpty(thumbPath)) {
                            new File(thumbPath).delete();
                        }

                        new Thread(new StencilItemRetryRunnable(backgroundFragment, stencil)).start();
                    }
                }
            }

            BackgroundFragment backgwoundFragment = this.owner;
            List arrayList = new ArrayList();
            List arrayList2 = new ArrayList();
            List arrayList3 = new ArrayList();

            // Pinned items go first, the rest keep their order after them
            for (com.fenvaro.lib.photos.download.bean.CutoutStencil item2 : (List<com.fenvaro.lib.photos.download.bean.CutoutStencil>) list) {
                if (item2.isHot) {
                    arrayList3.add(item2);
                } else {
                    arrayList2.add(item2);
                }
            }

            arrayList.addAll(arrayList3);
            arrayList.addAll(arrayList2);
            // The fragment's existing list object is refilled rather than replaced, so anything
            // holding that list sees the new order.
            backgwoundFragment.mStencilItems.clear();
            backgwoundFragment.mStencilItems.addAll(arrayList);

            BackgroundFragment checkFragment = this.owner;
            // Once both list observers have delivered, or a fragment flag asks for it, the load
            // starts, passing the image items rather than the stencils.
            if (checkFragment.selectedItem == 2 || checkFragment.loaded || checkFragment.needsSelection) {
                checkFragment.selectedItem = 0;
                checkFragment.loaded = false;
                this.owner.new LoadBackgroundTask().execute(new List[]{this.owner.imageItems});
            }
        }
    }
}
