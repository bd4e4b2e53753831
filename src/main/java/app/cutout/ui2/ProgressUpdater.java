package app.cutout.ui2;

import android.widget.TextView;

import com.fenvaro.cutoutbackgroud.fragment.StickerDownloadFragment;
import com.fenvaro.cutoutbackgroud.view.DownLoadProgressView;

import kotlin.jvm.internal.Intrinsics;

/**
 * Shows one progress value on a StickerDownloadFragment: it updates the progress view, sets its
 * text to the percent, then records the value through setDownloadProgress. For example, progress
 * 40 displays "40%". If the view field is not set yet, it throws before anything changes.
 */
public final class ProgressUpdater implements Runnable {
    public final StickerDownloadFragment fragment;
    public final int progress;

    public ProgressUpdater(final StickerDownloadFragment fragment, final int progress) {
        this.fragment = fragment;
        this.progress = progress;
    }

    @Override
    public final void run() {
        final StickerDownloadFragment fragment = this.fragment;
        final int progress = this.progress;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        final DownLoadProgressView progressView = fragment.mDownLoadProgressView;
        if (progressView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mDownLoadProgressView");
            throw null;
        }
        progressView.setProgress(progress);
        // The same field is used as a TextView here, so DownLoadProgressView is a TextView
        // subtype.
        final TextView progressText = fragment.mDownLoadProgressView;
        if (progressText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mDownLoadProgressView");
            throw null;
        }
        progressText.setText((CharSequence)(progress + "%"));
        fragment.setDownloadProgress(progress);
    }
}
