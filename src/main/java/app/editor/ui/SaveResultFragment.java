/*
 * Result screen shown after the editor saves an image. It holds a progress ring with a percentage,
 * a preview of the saved image, a banner ad and buttons for home, next, share, edit and
 * full-screen view. onCreate takes the IController and EditListener from the host activity,
 * onViewCreated finds the views, applies the controller's colour style and shows the banner, and
 * onDestroyView releases the banner. Clicks go through onClick; the full-screen view reports back
 * through onActivityResult, which can start a new editor on selected images and close this
 * activity. savedUri is read by the preview, share, finish and failure paths.
 */
package app.editor.ui;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import collage.collagemaker.photoeditor.R;

import com.bumptech.glide.Glide;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.PhotoEditorLauncher;
import com.fenvaro.cutoutbackgroud.activity.ZoomImageActivity;
import com.fenvaro.lib.photos.editor.controller.IController;
import com.fenvaro.lib.photos.editor.widget.CircleProgressBar;
import com.fenvaro.promotion.ads.helper.AdsHelper;

import app.imageload.AppConfig;
import callback.EditListener;
import callback.SaveCallbacks;
import config.ConfigHolder;

import java.io.File;
import java.util.ArrayList;

public
        class SaveResultFragment extends Fragment implements SaveCallbacks, View.OnClickListener {

    public FrameLayout adContainer;
    public TextView percentText;
    public CircleProgressBar progressBar;
    public AppCompatImageView savedImage;
    /**
     * Content URI of the saved image; share and the full-screen view are skipped while it is null.
     */
    public Uri savedUri;
    public EditListener editListener;
    public ActivityOptions transitionOptions;
    public LinearLayout saveLayout;
    public ConstraintLayout editButton;
    public LinearLayout loadingLayout;
    public AppCompatImageView defaultImage;
    public AppCompatImageView homeButton;
    public AppCompatImageView shareButton;
    public AppCompatTextView editText;
    public String editorType;
    public IController controller;
    /**
     * DEFAULT until onViewCreated reads the controller's style; its name is also passed to the
     * zoom activity.
     */
    public IController.TypeStyle style = IController.TypeStyle.DEFAULT;
    /**
     * Black tint and white background are the defaults. Only the WHITE style replaces them, so any
     * other non-DEFAULT style applies these values.
     */
    public int tintColor = Color.BLACK;
    public int backgroundColor = Color.WHITE;
    /**
     * Set by handleSaveFailed and never cleared here; once true, tapping the preview no longer
     * opens the full-screen view.
     */
    public boolean saveFailed = false;

    @Override
    public
    final void onResume() {
        // marks the lifecycle callback as handled
        super.onResume();
    }

    @Override
    public
    void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public
    void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        if (activity instanceof IController) {
            controller = (IController) activity;
        }
        if (null != controller) {
            // The edit button later casts this listener to PhotoEditorActivity.EditHandler, so the
            // controller must supply that type.
            editListener = controller.getEditListener();
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            arguments.getInt("save_type", 0);
            arguments.getBoolean("key_is_domestic");
            // The editor type is kept for onActivityResult, which hands it to the new editor.
            editorType = arguments.getString("key_editor_type");
            arguments.getInt("keyCategoryFunctionType", -1);
        }
        activity.getString(R.string.saving_image);
    }

    @Nullable
    @Override
    public
    View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.editor_fragment_save, container, false);
        // Taps on the root view also reach onClick, which acts only on the ids it checks.
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public
    void onViewCreated(
            @NonNull View view,
            @Nullable Bundle savedInstanceState) {
        percentText = view.findViewById(R.id.editor_save_text);
        progressBar = view.findViewById(R.id.editor_sava_progress);
        savedImage = view.findViewById(R.id.editor_saved_img);
        // Progress starts at 0% out of a maximum of 100.
        percentText.setText("0%");
        progressBar.setMax(100);

        homeButton = view.findViewById(R.id.editor_saved_home);
        homeButton.setOnClickListener(this);
        adContainer = view.findViewById(R.id.editor_bannerAd);
        savedImage.setOnClickListener(this);
        saveLayout = view.findViewById(R.id.ll_save_fragment);
        editButton = view.findViewById(R.id.editor_save_edit);
        editText = view.findViewById(R.id.editor_save_edit_text);
        editButton.setOnClickListener(this);
        shareButton = view.findViewById(R.id.iv_save_share);
        shareButton.setOnClickListener(this);
        loadingLayout = view.findViewById(R.id.editor_save_loading);
        ConstraintLayout loadingTipsLayout = view.findViewById(R.id.editor_top_layout);
        LinearLayoutCompat saveTextLayout = view.findViewById(R.id.ll_save_layout);
        defaultImage = view.findViewById(R.id.editor_save_default_img);

        ConstraintLayout shareLayout = view.findViewById(R.id.editor_save_next);
        shareLayout.setOnClickListener(this);
        if (null != controller) {
            style = controller.getTypeStyle();
        }
        if (style == IController.TypeStyle.WHITE) {
            tintColor = getResources().getColor(R.color.editor_white_mode_color);
            backgroundColor = getResources().getColor(R.color.editor_white);
        }
        // Any style but DEFAULT recolours the home and share icons, background, progress ring and
        // edit button, and puts the white next-arrow drawable at the start of the edit text.
        if (style != IController.TypeStyle.DEFAULT) {
            homeButton.setColorFilter(tintColor);
            shareButton.setColorFilter(tintColor);
            saveLayout.setBackgroundColor(backgroundColor);
            progressBar.setPaintColor(getResources().getColor(R.color.editor_theme_color));
            progressBar.setDefaultColor(tintColor);
            editButton.setBackgroundResource(R.drawable.editor_save_next_black_shape);
            editText.setTextColor(backgroundColor);
            Drawable shareDrawable = requireContext().getResources().getDrawable(R.drawable.editor_ic_re_next_white);
            // setCompoundDrawables uses the bounds already on the drawable, so they are set to its
            // minimum width and height first.
            shareDrawable.setBounds(0, 0,
                    shareDrawable.getMinimumWidth(),
                    shareDrawable.getMinimumHeight());
            editText.setCompoundDrawables(shareDrawable, null, null, null);
        }

        Application app = requireActivity().getApplication();
        AdsHelper adsHelper = AdsHelper.Companion.getInstance(app);
        // The banner placed in adContainer here is released in onDestroyView.
        adsHelper.showBannerAd(requireActivity(), adContainer, "", -1, null);
    }

    @Override
    public
    final void handleSaveFailed(final int surfaceSize, File file) {
        // The failure is marked first so the preview cannot open the full-screen view; the failure
        // image is drawn cropped to a surfaceSize square.
        saveFailed = true;
        Glide.with(getActivity()).load(R.drawable.ic_photo_save_failed).override(surfaceSize, surfaceSize).centerCrop().into(savedImage);
        if (null != file) {
            int permission = androidx.core.content.ContextCompat.checkSelfPermission(
                    getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE");
            int permission2 = androidx.core.content.ContextCompat.checkSelfPermission(
                    getActivity(), "android.permission.READ_EXTERNAL_STORAGE");

            // checkSelfPermission returns 0 when granted, so this opens this app's settings page
            // only when both storage permissions are denied.
            if (permission != 0 && permission2 != 0) {
                // Without permission to delete file.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts(
                        "package", getActivity().getApplicationContext().getPackageName(),
                        null));
                startActivity(intent, null);
            } else {
                try {
                    // Deletes both the file on disk and the content entry for savedUri. A
                    // SecurityException inside this block is shown as a toast, and the failure
                    // toast and media scan still run.
                    file.delete();
                    requireContext();
                    if (null != requireContext().getContentResolver()) {
                        ContentResolver resolver = getActivity().getContentResolver();
                        resolver.delete(savedUri, null, null);
                    }
                } catch (SecurityException securityException) {
                    Toast.makeText(getActivity(), securityException.getMessage(), Toast.LENGTH_SHORT).show();
                }
                Toast.makeText(getActivity(), getResources().getString(R.string.fenvaro_save_video_failed_dlg_title), Toast.LENGTH_SHORT).show();
                // Asks the media scanner to rescan the deleted file's path; ScanListener ignores
                // the result.
                MediaScannerConnection.scanFile(getActivity(), new String[]{file.getAbsolutePath()}, null, new ScanListener());
            }
        }
    }

    /**
     * Loads savedUri into the preview, showing the default shape while loading and the failure
     * image on error.
     */
    public
    final void loadSavedImage() {
        Glide.with(getActivity())
                .load(savedUri)
                .error(R.drawable.ic_photo_save_failed)
                .placeholder(R.drawable.editor_save_image_default_shape)
                .centerInside().into(savedImage);
    }

    @Override
    public
    void onClick(
            @NonNull View v) {
        int id = v.getId();
        // Home and next both end the save flow by passing savedUri to the controller.
        if (id == R.id.editor_saved_home || id == R.id.editor_save_next) {
            if (controller != null) {
                controller.finishSave(savedUri);
            }
        } else if (id == R.id.editor_saved_img) {
            if (!saveFailed && savedUri != null) {
                // go view
                transitionOptions = ActivityOptions.makeSceneTransitionAnimation(
                        getActivity(), savedImage, "zoomImage");
                Intent intent = new Intent(getActivity(), ZoomImageActivity.class);
                intent.putExtra("savePath", savedUri.toString());
                intent.putExtra("key_style_type", style.toString());
                // Request code 1 is the one onActivityResult checks.
                startActivityForResult(intent, 1, transitionOptions.toBundle());
            }
        } else if (id == R.id.iv_save_share) {
            Context context = getContext();
            if (context != null && savedUri != null) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, savedUri);
                // The MIME type comes from the content resolver; if it cannot be resolved, no
                // chooser is shown.
                String fileType = context.getContentResolver().getType(savedUri);
                if (fileType != null) {
                    intent.setType(fileType);
                    startActivity(Intent.createChooser(intent,
                            context.getString(R.string.fenvaro_whichShare)),
                            null);
                }
            }
        } else if (id == R.id.editor_save_edit) {
            if (null != editListener) {
                // remove the save page from the editor
                PhotoEditorActivity.EditHandler editHandler = (PhotoEditorActivity.EditHandler) editListener;
                PhotoEditorActivity activity = editHandler.activity;
                // The fragment is removed through the activity's own fragment manager, and the
                // activity's references to it and to its content loader are cleared.
                if (activity.saveResultFragment != null) {
                    androidx.fragment.app.FragmentManager fragmentManager = activity.fragmentManager;
                    if (fragmentManager != null) {
                        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.remove(editHandler.activity.saveResultFragment);
                        transaction.commit();
                        editHandler.activity.saveResultFragment = null;
                        editHandler.activity.contentLoader = null;
                    }
                }
            }
        }

    }

    @Override
    public
    void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a successful result from the full-screen view (request code 1) that carries
        // data, and only when a cutout helper is configured.
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == 1) {
            ConfigHolder configHolder = AppConfig.getInstance();
            if (configHolder != null && configHolder.getCutoutHelper() != null) {
                Activity activity = getActivity();
                if (activity != null) {
                    ArrayList<Uri> uris = data.getParcelableArrayListExtra(
                            "key-select-uris");
                    if (uris != null && !uris.isEmpty()) {
                        String intent = this.editorType;
                        // Starts a new editor on the selected images with this screen's editor
                        // type, in re-edit mode, with ads, guide and rating off and save and share
                        // on.
                        PhotoEditorLauncher.Builder builder =
                                new PhotoEditorLauncher.Builder(activity);
                        builder.uris = uris;
                        builder.editorType = intent;
                        builder.styleType = PhotoEditorLauncher.defaultStyle;
                        builder.showAds = false;
                        builder.showGuide = false;
                        builder.showRating = false;
                        builder.enableShare = true;
                        builder.enableSave = true;
                        builder.reedit = true;
                        builder.build().start();
                        // The current activity is finished after the launch unless it is already
                        // finishing or destroyed.
                        if (!activity.isDestroyed() &&
                                !activity.isFinishing()) {
                            activity.finish();
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onDestroyView() {
        // marks the lifecycle callback as handled
        super.onDestroyView();
        // When the activity is already gone, the banner is not destroyed here.
        if (getActivity() != null) {
            Application application = this.getActivity().getApplication();
            AdsHelper adsHelper = AdsHelper.getInstance(application);
            adsHelper.destroyBannerAd(adContainer);
        }
    }

}
