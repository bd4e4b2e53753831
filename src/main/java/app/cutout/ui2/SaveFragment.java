/*
 * Shows the result of saving an edited image: the saved picture loaded from savedUri, a banner ad,
 * and buttons to re-edit, share, zoom, go back or continue. onCreate takes the SaveListener from a
 * host activity that implements CutoutHost. The edit, back and next buttons and onDestroyView cast
 * that listener to EditorFragment.EditorSaveListener and act on its editorFragment. loadSavedImage
 * fills the preview, while showSaveFailed swaps in a failure image and sets saveFailed, which
 * stops the zoom screen from opening. Tapping the image opens ZoomImageActivity with request code
 * 1, and a returned path starts AiCutoutLibraryActivity and finishes the host activity.
 */
package app.cutout.ui2;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.cutout.CallbackFactory;
import app.cutout.CallbackProvider;
import app.cutout.draw.TileBackgroundLayer;
import app.cutout.listeners.EditorFragment;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.aicutoutlib.AiCutoutLibraryActivity;
import com.fenvaro.cutoutbackgroud.activity.ZoomImageActivity;
import com.fenvaro.lib.photos.editor.widget.CircleProgressBar;
import com.fenvaro.promotion.ads.helper.AdsHelper;

import java.io.File;
import java.util.ArrayList;

import callback.BackgroundCallback;
import gift.GiftUtils;
import o5.NetworkUtils;
import app.cutout.host.CutoutHost;
import app.cutout.host.HostListener;
import app.cutout.host.SaveListener;

public class SaveFragment extends Fragment implements View.OnClickListener, HostListener {
    /**
     * Set only by showSaveFailed; while true, a tap on the image does not open the zoom screen.
     */
    public boolean saveFailed;
    /**
     * Status bar height minus the pixel value NetworkUtils.dpToPx returns for 60, computed in
     * onViewCreated; stays 0 if the context is missing.
     */
    public int statusBarOffset;
    /**
     * Scene transition built on each zoom tap, pairing savedImage with the shared element name
     * zoomImage.
     */
    public ActivityOptions transitionOptions;

    /**
     * Whether the re-edit button is shown; taken from key_with_re_edit_button, default true.
     */
    public boolean showReEdit;
    /**
     * Location of the saved image, used to load the preview, share it, open the zoom screen and
     * delete the entry after a failed save.
     */
    public Uri savedUri;
    public CutoutHost hostListener;
    /**
     * Taken from the host in onCreate; every use casts it to EditorFragment.EditorSaveListener, so
     * another implementation throws ClassCastException.
     */
    public SaveListener saveListener;
    /**
     * Non-null only when CallbackFactory.create() returns a provider; onActivityResult starts the
     * cutout screen only if it is set.
     */
    public BackgroundCallback aiCutoutHelper;

    public AppCompatImageView shareButton;
    public AppCompatImageView backButton;
    public AppCompatImageView savedImage;
    public AppCompatImageView defaultBgImage;
    public CircleProgressBar progressBar;
    public AppCompatTextView progressText;

    public LinearLayoutCompat loadingLayout;
    public FrameLayout adBanner;
    public View editButton;
    public View nextButton;

    public SaveFragment() {
        saveFailed = false;
        statusBarOffset = 0;
        showReEdit = true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        androidx.fragment.app.FragmentActivity activity = getActivity();

        // An activity not implementing CutoutHost leaves hostListener and saveListener null, which
        // turns the edit, back and next buttons into no-ops.
        if (activity instanceof CutoutHost) {
            hostListener = (CutoutHost) activity;
        }

        CutoutHost host = hostListener;
        if (host != null) {
            SaveListener listener = host.getSaveListener();
            saveListener = listener;
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_background_save, container, false);
    }


    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Missing arguments keep the defaults set in the constructor.
        if (arguments != null) {
            boolean isDomestic = arguments.getBoolean("key_is_domestic", false);
            this.showReEdit = arguments.getBoolean("key_with_re_edit_button", true);
        }

        this.backButton = (AppCompatImageView) view.findViewById(R.id.iv_save_back);
        this.savedImage = (AppCompatImageView) view.findViewById(R.id.iv_saved_img);
        this.progressBar = (CircleProgressBar) view.findViewById(R.id.sava_progress);
        this.progressText = (AppCompatTextView) view.findViewById(R.id.save_text);
        this.adBanner = (FrameLayout) view.findViewById(R.id.save_ad);
        this.editButton = view.findViewById(R.id.iv_save_edit);
        this.shareButton = (AppCompatImageView) view.findViewById(R.id.iv_save_share);
        this.loadingLayout = (LinearLayoutCompat) view.findViewById(R.id.ll_save_loading);
        this.nextButton = view.findViewById(R.id.rb_save_next);
        LinearLayoutCompat shareLayout = (LinearLayoutCompat) view.findViewById(R.id.ll_save_layout);
        LinearLayoutCompat bottomLayout = (LinearLayoutCompat) view.findViewById(R.id.ll_save_fragment);
        ConstraintLayout background = (ConstraintLayout) view.findViewById(R.id.background_top_layout);

        this.defaultBgImage = (AppCompatImageView) view.findViewById(R.id.background_save_default_img);

        // When re-edit is off, the button is hidden with GONE and gets no click listener.
        if (this.showReEdit) {
            this.editButton.setOnClickListener(this);
        } else {
            this.editButton.setVisibility(View.GONE);
        }

        // All five clickable views route to onClick, which dispatches on view id.
        this.shareButton.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        this.nextButton.setOnClickListener(this);
        this.savedImage.setOnClickListener(this);

        CallbackProvider provider = CallbackFactory.create();
        if (provider != null) {
            this.aiCutoutHelper = provider.getCallback();
        }

        Application application = requireActivity().getApplication();

        // The banner goes into adBanner; onDestroyView removes it and onResume hides the container
        // for ad-free users.
        AdsHelper.getInstance(application).showBannerAd(requireActivity(), this.adBanner);

        // requireContext throws IllegalStateException when the fragment has no context; the catch
        // logs it and leaves statusBarOffset at 0.
        try {
            Context context = requireContext();

            String string = context.getString(R.string.background_saving_image);

            this.progressText.setText("100%");

            Resources res = context.getResources();
            int statusBarHeight = 0;
            // getIdentifier returns 0 when no status_bar_height dimension is found, so the height
            // then stays 0.
            int statusBarHeightId = res.getIdentifier("status_bar_height", "dimen", "android");
            if (statusBarHeightId > 0) {
                statusBarHeight = context.getResources().getDimensionPixelSize(statusBarHeightId);
            }

            // Example: a 72 px status bar with dpToPx returning 180 gives an offset of -108.
            this.statusBarOffset = statusBarHeight - NetworkUtils.dpToPx(context, 60.0F);
        } catch (IllegalStateException e) {
            Log.e("SaveFragment", "initData() requireContext failed!");
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // The banner is removed only while an activity is attached, since AdsHelper is obtained
        // from its application.
        if (getActivity() != null) {
            AdsHelper helper = AdsHelper.getInstance(getActivity().getApplication());
            helper.removeBannerAd(this.adBanner);
        }

        SaveListener listener = this.saveListener;
        // Drops the editor's currentCallback reference when this view is destroyed; a null
        // listener skips this.
        if (listener != null) {
            ((EditorFragment.EditorSaveListener) listener).editorFragment.currentCallback = null;
        }

    }

    @Override
    public final void onResume() {
        super.onResume();
        // Ad-free status is checked on each resume, so a change made while the fragment was paused
        // takes effect when it returns; the banner is only hidden, not removed.
        if (GiftUtils.isAdFree(getActivity())) {
            View adView = this.adBanner;
            if (adView != null) {
                adView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Marks the save as failed and shows the failure drawable at sampleSize by sampleSize,
     * center-cropped. With a non-null file, it also deletes that file and the savedUri entry,
     * shows a failure toast and rescans the path.
     */
    public final void showSaveFailed(int sampleSize, File file) {
        this.saveFailed = true;
        com.bumptech.glide.Glide.with(getActivity())
                .load(R.drawable.ic_photo_save_failed)
                .override(sampleSize, sampleSize)
                .centerCrop()
                .into(this.savedImage);

        if (file != null) {
            file.delete();
            requireContext();
            if (requireContext().getContentResolver() != null) {
                getActivity().getContentResolver().delete(this.savedUri, null, null);
            }

            Toast.makeText(getActivity(), getResources().getString(R.string.fenvaro_save_video_failed_dlg_title), Toast.LENGTH_SHORT).show();
            MediaScannerConnection.scanFile(getActivity(), new String[]{file.getAbsolutePath()}, null, new MediaScanListener());
        }
    }

    /**
     * Loads savedUri into the preview, with a placeholder while loading and the failure drawable
     * on error; ImageLoadListener posts a success runnable once the image is ready.
     */
    public final void loadSavedImage() {
        com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> builder = com.bumptech.glide.Glide.with(getActivity()).load(this.savedUri);

        com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> withFailedImage = builder.error(R.drawable.ic_photo_save_failed);

        com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> withDefaultImage = withFailedImage.placeholder(R.drawable.ic_background_save_default_bg);

        withDefaultImage.centerCrop()
                .listener(new ImageLoadListener(this))
                .into(this.savedImage);
    }

    @Override
    public final void onClick(View view) {
        // Dispatch is by view id; ids from other views fall through with no effect.
        int id = view.getId();

        if (id == R.id.iv_save_edit) {
            SaveListener listener = this.saveListener;
            if (listener != null) {
                EditorFragment.EditorSaveListener editorListener = (EditorFragment.EditorSaveListener) listener;

                TileBackgroundLayer backgroundLayer = editorListener.editorFragment.tileLayer;
                if (backgroundLayer != null) {
                    // hasTileOverride is cleared and notifyChanged called so the layer updates
                    // without the override.
                    backgroundLayer.hasTileOverride = false;
                    backgroundLayer.notifyChanged();
                }

                EditorFragment editorFragment = editorListener.editorFragment;
                // commitItem must receive pendingItem before it is set to null two lines below, or
                // null would be committed.
                editorFragment.commitItem(editorFragment.pendingItem);
                editorFragment = editorListener.editorFragment;
                editorFragment.pendingItem = null;
                editorFragment.setEditingEnabled(false);
            }
        } else if (id == R.id.iv_save_back) {
            SaveListener listener = saveListener;
            if (listener != null) {
                EditorFragment.EditorSaveListener editorListener = (EditorFragment.EditorSaveListener) listener;

                editorListener.editorFragment.prepareResult();
                Intent resultIntent = new Intent();
                editorListener.editorFragment.setResult(-1, resultIntent);
                editorListener.editorFragment.finish();
            }

        } else if (id == R.id.iv_saved_img) {
            // true ^ saveFailed equals !saveFailed, so zoom opens only for an existing uri after a
            // save that did not fail.
            if ((this.savedUri != null) && (true ^ this.saveFailed)) {

                this.transitionOptions = ActivityOptions.makeSceneTransitionAnimation(getActivity(), this.savedImage, "zoomImage");

                Intent intent = new Intent(getActivity(), ZoomImageActivity.class);

                intent.putExtra("savePath", savedUri.toString());
                // Request code 1 is the one onActivityResult answers.
                startActivityForResult(intent, 1, transitionOptions.toBundle());
            }
        } else if (id == R.id.iv_save_share) {
            Context context = getContext();

            if (context != null && savedUri != null) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, savedUri);
                // The MIME type comes from the content resolver; when it returns null, no share
                // chooser is shown.
                String mimeType = context.getContentResolver().getType(savedUri);
                if (mimeType != null) {
                    intent.setType(mimeType);
                    startActivity(Intent.createChooser(intent, context.getString(R.string.fenvaro_whichShare)), null);

                }
            }
        } else if (id == R.id.rb_save_next) {
            SaveListener listener = saveListener;
            if (listener != null) {
                EditorFragment.EditorSaveListener editorListener = (EditorFragment.EditorSaveListener) listener;

                editorListener.editorFragment.prepareResult();
                Intent resultIntent = new Intent();
                editorListener.editorFragment.setResult(-1, resultIntent);
                editorListener.editorFragment.finish();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only result -1 (RESULT_OK) with non-null data and request code 1, which is a
        // return from the zoom screen.
        if (resultCode == -1 && data != null) {
            if (requestCode == 1) {

                ArrayList<String> imagePaths = data.getStringArrayListExtra("key-select-paths");

                // Only the first of the returned key-select-paths is used; an empty or missing
                // list, or no aiCutoutHelper, does nothing.
                if (imagePaths != null && !imagePaths.isEmpty() && aiCutoutHelper != null) {
                    String imagePath = imagePaths.get(0);

                    Activity activity = requireActivity();

                    Intent cutoutIntent = new Intent(activity, AiCutoutLibraryActivity.class);

                    // The extras hand over a file path rather than a uri: isUri is false and
                    // imagePath is set, with SaveType 3.
                    cutoutIntent.putExtra("SaveType", 3);
                    cutoutIntent.putExtra("isUri", false);
                    cutoutIntent.putExtra("imagePath", imagePath);

                    activity.startActivity(cutoutIntent);
                    // The host activity is finished after the cutout screen starts, unless it is
                    // already finishing or destroyed.
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        activity.finish();
                    }
                }
            }
        }
    }
}
