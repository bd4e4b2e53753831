/*
 * One LiveData observer class shared by three screens, with observerId choosing which one. Id 0
 * handles background groups for an EditorFragment. Id 1 handles cutout backgrounds for a
 * PhotoEditorConstants fragment. Any other id handles a search result for a DetailFragment. Both
 * the fragment and the emitted value are cast to the types that belong to that id, so a mismatched
 * pairing throws ClassCastException.
 */
package app.editor.ui;

import android.app.Application;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import app.background.BackgroundGroup;
import app.editor.adapter.CutoutBackgroundAdapter;
import app.editor.adapter.ItemListAdapter;
import com.fenvaro.lib.photos.download.bean.CutoutBackground;
import app.editor.resource.ResourceStore;
import app.gallery.model.SearchResultItem;
import app.gallery.ui.DetailFragment;

import com.fenvaro.lib.photos.editor.view.PhotoEditorConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * 按 observerId 分发到不同页面的 LiveData 回调
 */
public final class LiveDataObserver implements Observer {

    /**
     * Must be the fragment type matching observerId, since onChanged casts it with no check.
     */
    public final Fragment fragment;
    public final int observerId;

    public LiveDataObserver(int observerId, Fragment fragment) {
        this.observerId = observerId;
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object value) {
        switch(observerId) {
            case 0:
                // 背景分组列表更新，并为每个分组加载元素
                EditorFragment editorFragment = (EditorFragment) fragment;
                List<BackgroundGroup> groups = (List<BackgroundGroup>) value;
                if (groups != null) {
                    editorFragment.backgroundGroups = groups;
                    ItemListAdapter adapter = editorFragment.itemAdapter;
                    // An empty list still replaces backgroundGroups but leaves the adapter showing
                    // its old items.
                    if (groups.size() > 0) {
                        adapter.items.clear();
                        adapter.items.addAll(groups);
                        adapter.notifyDataChanged();
                    }
                    if (groups.size() > 0) {
                        // selectedGroupName updates only when the stored index is within the list and
                        // that group is non-null.
                        if (editorFragment.selectedGroupIndex >= 0 && editorFragment.selectedGroupIndex < groups.size() && groups.get(editorFragment.selectedGroupIndex) != null) {
                            editorFragment.selectedGroupName = groups.get(editorFragment.selectedGroupIndex).name;
                        }
                        // Each group starts its own element load, observed with
                        // editorFragment.f1() as owner and its own ElementPanel. Every emission
                        // with groups calls observe again for every group.
                        for (int i = 0; i < groups.size(); i++) {
                            String groupName = groups.get(i).name;
                            Application application = editorFragment.viewModel.application;
                            // The shared ResourceStore is created lazily, and only when an
                            // application is available.
                            if (ResourceStore.instance == null && application != null) {
                                ResourceStore.instance = new ResourceStore(application);
                            }
                            ResourceStore.instance.repository().loadElements(groupName).observe(editorFragment.f1(), new ElementPanel(editorFragment, groupName));
                        }
                    }
                }
                break;

            case 1:
                // 背景列表更新
                PhotoEditorConstants constants = (PhotoEditorConstants) fragment;
                List<CutoutBackground> newItems = (List<CutoutBackground>) value;
                if (newItems != null) {
                    // Once items exist and no reload is under way, an update is accepted only for
                    // the current group. A first load or a reload replaces the list without that
                    // check and resets the selection.
                    if (constants.cutoutItems.size() != 0 && !constants.reloading) {
                        // Emissions whose first item belongs to a group other than currentKey are
                        // dropped. For example, a late result for a group the user has left is
                        // ignored.
                        if (!newItems.isEmpty() && newItems.get(0).cutoutGroupName.equals(constants.currentKey)) {
                            constants.applyList(newItems);
                            constants.cutoutItems.clear();
                            constants.cutoutItems.addAll(newItems);
                            CutoutBackgroundAdapter cutoutAdapter = constants.cutoutAdapter;
                            List<CutoutBackground> items = constants.cutoutItems;
                            if (items != null) {
                                cutoutAdapter.items.clear();
                                cutoutAdapter.items.addAll(items);
                                cutoutAdapter.notifyDataChanged();
                            }

                            // Looks for targetName while holding the constants object's lock.
                            boolean found = false;
                            synchronized (constants) {
                                for (CutoutBackground item : constants.cutoutItems) {
                                    if (item.fileName.equals(constants.targetName)) {
                                        found = true;
                                        break;
                                    }
                                }
                            }

                            // Once the target is in the list, autoSelectPending is cleared and the
                            // item at selectedIndex is selected, unless its downloadState is 1.
                            if (found) {
                                constants.autoSelectPending = false;
                                CutoutBackground targetItem = constants.cutoutItems.get(constants.selectedIndex);
                                if (targetItem.downloadState != 1) {
                                    constants.selectItem(targetItem);
                                }
                            }
                        }
                    } else {
                        constants.applyList(newItems);
                        constants.cutoutItems.clear();
                        constants.cutoutItems.addAll(newItems);
                        CutoutBackgroundAdapter cutoutAdapter = constants.cutoutAdapter;
                        List<CutoutBackground> items = constants.cutoutItems;
                        if (items != null) {
                            cutoutAdapter.items.clear();
                            cutoutAdapter.items.addAll(items);
                            cutoutAdapter.notifyDataChanged();
                        }
                        // Both positions start at the same resolved index, so the adapter begins
                        // with no earlier selection to redraw.
                        cutoutAdapter.previousPosition = cutoutAdapter.selectedPosition = constants.resolveIndex(constants.initialIndex);
                        cutoutAdapter.notifyDataChanged();
                    }
                }
                // Cleared after every emission, including a null one, so only the next update
                // bypasses the group check.
                constants.reloading = false;
                break;

            default:
                // 搜索结果更新
                DetailFragment detailFragment = (DetailFragment) fragment;
                SearchResultItem searchResult = (SearchResultItem) value;
                // The search UI is set up only on the first result; later results reuse it.
                if (detailFragment.searchResult == null) {
                    detailFragment.initSearchUi();
                }
                detailFragment.searchResult = searchResult;
                // The media are copied into a new list, which the fragment field and the adapter
                // both receive.
                ArrayList mediaItems = new ArrayList<>();
                mediaItems.addAll(searchResult.mediaList);
                detailFragment.mediaItems = mediaItems;
                detailFragment.updateEmptyState(mediaItems.isEmpty());
                detailFragment.getListAdapter().update(mediaItems);
                String title = searchResult.title;
                // A null title leaves the previously shown text in place.
                if (title != null) {
                    detailFragment.getTitleView().setText(title);
                }
                detailFragment.updateCounts(searchResult.imageCount, searchResult.videoCount);
                break;
        }
    }
}
