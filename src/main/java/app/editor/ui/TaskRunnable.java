/*
 * A single Runnable that switches on an int type between five unrelated jobs, casting target and
 * argument to the types each job needs. Type 0 stores a cutout stencil through the editor's
 * download DAO, 1 fills a detail fragment's title and time, 2 starts the queued change animations
 * of an item animator, 3 puts text into an input field with the cursor at its end, and any other
 * value installs a provider once. Callers must pair each type with matching objects; a mismatch
 * fails with ClassCastException when run.
 */
package app.editor.ui;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.view.PhotoEditorConstants;
import com.fenvaro.photos.gallery.common.lib.ui.view.ActionViewDetailFragment;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.pinview.fragment.InputLayout;
import com.google.android.gms.internal.ads.l8_2;

import animator.ChangeItemAnimator;
import animator.NewViewChangeListener;
import animator.OldViewChangeListener;
import app.sticker.dao.DownloadDao;
import app.sticker.dao.StickerDaoImpl;
import com.fenvaro.lib.photos.download.bean.CutoutStencil;
import inject.InstanceProvider;
import provider.SettableProvider;

import java.util.ArrayList;

import org.apache.commons.lang3.time.DateFormatUtils;

public final class TaskRunnable implements Runnable {
    public final int type;
    public final Object target;
    public final Object argument;

    /**
     * Parameters come in the order target, argument, type.
     */
    public TaskRunnable(Object arg2, Object arg3, int arg4) {

        this.type = arg4;
        this.target = arg2;
        this.argument = arg3;
    }

    @Override
    public final void run() {
        switch(this.type) {
            case 0: {
                PhotoEditorConstants editorView = (PhotoEditorConstants) this.target;
                CutoutStencil cutoutStencil = (CutoutStencil) this.argument;
                DownloadDao downloadDao = editorView.downloadDao;
                // Without a DAO on the editor the stencil is not stored.
                if (downloadDao != null) {
                    ((StickerDaoImpl) downloadDao).updateCutoutStencil(cutoutStencil);
                }
                return;
            }
            case 1: {
                ActionViewDetailFragment fragment = (ActionViewDetailFragment) this.target;
                MediaItem it = (MediaItem) this.argument;
                TextView titleText = fragment.mTitle;
                titleText.setText(it.title);
                TextView timeText = fragment.mSubTitle;
                // Formats the item's timestamp as 24-hour hours and minutes, for example 14:05.
                String time = DateFormatUtils.format(it.timestamp, "HH:mm");
                timeText.setText(time);
                return;
            }
            case 2: {
                ChangeItemAnimator itemAnimator = (ChangeItemAnimator) this.target;
                ArrayList<ChangeItemAnimator.ChangeInfo> pendingChanges =
                        (ArrayList<ChangeItemAnimator.ChangeInfo>) this.argument;
                // The batch runs only if it is still in changesList; removing it here means the
                // same batch cannot be started twice.
                if (itemAnimator.changesList.remove(pendingChanges)) {
                    for (ChangeItemAnimator.ChangeInfo change : pendingChanges) {
                        RecyclerView.ViewHolder oldHolder = change.oldHolder;
                        View oldView = oldHolder == null ? null : oldHolder.itemView;
                        RecyclerView.ViewHolder newHolder = change.newHolder;
                        View newView = newHolder == null ? null : newHolder.itemView;
                        if (oldView != null) {
                            if (oldHolder != null) {
                                itemAnimator.changeAnimations.add(oldHolder);
                            }
                            // The old view slides by the distance from its start to its end
                            // position and fades out. For example, fromX 0 and toX 40 give
                            // translationX 40. The new view slides back to zero offset and fades
                            // in, and both holders are recorded in changeAnimations.
                            ViewPropertyAnimator oldViewAnim = oldView.animate().setDuration(itemAnimator.changeDuration);
                            oldViewAnim.translationX((float) change.toX - change.fromX);
                            oldViewAnim.translationY((float) change.toY - change.fromY);
                            oldViewAnim.alpha(0.0F).setListener(new OldViewChangeListener(
                                    itemAnimator, change, oldViewAnim, oldView)).start();
                        }

                        if (newView != null) {
                            RecyclerView.ViewHolder holder = change.newHolder;
                            if (holder != null) {
                                itemAnimator.changeAnimations.add(holder);
                            }
                            ViewPropertyAnimator newViewAnim = newView.animate();
                            newViewAnim.translationX(0.0F).translationY(0.0F).setDuration(
                                    itemAnimator.changeDuration).alpha(1.0F).setListener(new NewViewChangeListener(
                                    itemAnimator, change, newViewAnim, newView)).start();
                        }
                    }
                    pendingChanges.clear();
                }
                return;
            }
            case 3: {
                InputLayout inputLayout = (InputLayout) this.target;
                String text = (String) this.argument;
                inputLayout.inputText.setText(text);
                // The selection at text.length() places the cursor after the last character; for
                // example "abc" gives 3.
                inputLayout.inputText.setSelection(text.length());
                return;
            }
            default: {
                SettableProvider providerHolder = (SettableProvider) this.target;
                InstanceProvider newProvider = (InstanceProvider) this.argument;
                // Rejects a second install: once delegate is no longer EMPTY_PROVIDER, the task
                // throws IllegalStateException.
                if (providerHolder.delegate != SettableProvider.EMPTY_PROVIDER) {
                    throw new IllegalStateException("provide() can be called only once.");
                }
                l8_2 handler;
                // Taking the waiting handler and setting the delegate happen under the holder's
                // lock, so code locking on the same holder sees both changes together.
                synchronized (providerHolder) {
                    handler = providerHolder.handler;
                    providerHolder.handler = null;
                    providerHolder.delegate = newProvider;
                }
                // throws when no handler was waiting
                handler.getClass();
                return;
            }
        }
    }

}
