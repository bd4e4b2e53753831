/*
 * Shows an AI-processed result image next to its source image, lets the user compare the two, and
 * saves the result into the shared MediaStore image collection. onCreateView inflates the layout
 * and builds the view binding by hand. onViewCreated then reads the effect action, the source Uri
 * and the result file path from the fragment arguments, loads both images and wires the buttons.
 * Saving waits for a yes from the host's OnResultImageSavedListener, then inserts a pending
 * MediaStore record, copies the file bytes into it and publishes it. Both listeners come from the
 * host activity in onAttach and stay null if it does not implement them.
 */
package com.fenvaro.media.cv.ai.set.ui

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import listener.BackButtonClickListener as BackClickListener

import collage.collagemaker.photoeditor.R

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView

import databinding.FragmentCompareBinding

import com.davemorrissey.labs.subscaleview.ImageSource

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import listener.CompareTouchListener
import listener.OnBannerAdListener
import listener.OnResultImageSavedListener

import androidx.viewbinding.ViewBindings as ViewFinder

import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CompareFragment : Fragment() {

    /**
     * Holds the views from onCreateView until onDestroyView and is null outside that window.
     */
    private var _binding: FragmentCompareBinding? = null

    /**
     * Reading binding while _binding is null, for example after onDestroyView, throws a
     * NullPointerException, so only use it while the view exists.
     */
    private val binding get() = _binding!!

    /**
     * Set in onAttach only when the activity implements the interface; while null, every banner
     * call is skipped through the safe call.
     */
    private var bannerAdListener: OnBannerAdListener? = null

    /**
     * Set in onAttach under the same rule; while null, tapping save does nothing.
     */
    private var resultImageSavedListener: OnResultImageSavedListener? = null

    /**
     * Built once when the fragment is constructed, with a reference to this fragment, and reused
     * for each view it creates.
     */
    @SuppressLint("ClickableViewAccessibility")
    private val touchListener = CompareTouchListener(this)

    companion object {
        private const val TAG = "CompareFragment"
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Configure tiling and zoom of the result image
        binding.resultImage.run {
            setOrientation(0)
            // Tiles are decoded at no less than 160 dpi, the 80 dpi minimum bounds how far the
            // user can zoom in, and a double tap zooms to 1.5x.
            setMinimumTileDpi(160)
            setMinimumDpi(80)
            setDoubleTapZoomScale(1.5f)
            setMinimumScaleType(1)
        }
        // Set header title based on the effect type
        try {
            // requireContext and requireArguments throw IllegalStateException when the fragment is
            // detached or has no arguments; the catch below then logs an empty message, skips the
            // title and both images, and carries on wiring the buttons.
            val context = requireContext()
            val arguments = requireArguments()
            val intentAction = arguments.getString("key_intent_action")
            // Both super resolution actions share one title; a null or unknown action yields -1,
            // and the title keeps the text from the layout.
            val titleRes = when (intentAction) {
                "com.fenvaro.media.portrait.cartoon.ali" -> R.string.ai_effect_cartoon
                "com.fenvaro.media.portrait.sketch.ali" -> R.string.ai_effect_ai_sketch
                "com.fenvaro.media.colorize.ali" -> R.string.ai_effect_colorize
                "com.fenvaro.media.supper.resolution.ali" -> R.string.ai_effect_super_resolution
                "com.fenvaro.media.age.change.tencent" -> R.string.ai_effect_face_studio
                "com.fenvaro.media.supper.resolution.fenvaro" -> R.string.ai_effect_super_resolution
                else -> -1
            }
            if (titleRes != -1) {
                binding.title.setText(titleRes)
            }
            // Load input + output images
            val resultImagePath = arguments.getString("key_result_file_path")
            // From TIRAMISU on, the typed getParcelable overload is used; older releases fall back
            // to the untyped one.
            val imageUri: Uri? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arguments.getParcelable("key_image_uri", Uri::class.java)
            } else {
                arguments.getParcelable("key_image_uri")
            }
            // Both values are needed; if either is missing, neither image is shown.
            if (resultImagePath != null && imageUri != null) {
                // Memory and disk caching are both turned off, so the source is decoded fresh from
                // the Uri each time.
                Glide.with(context).load(imageUri).skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).fitCenter().into(binding.originImage)
                // The result image comes from the stored file path rather than a Uri and is shown
                // with tiled, zoomable rendering.
                binding.resultImage.setImage(ImageSource.uri(resultImagePath))
            }
        } catch (e: IllegalStateException) {
            Log.e(TAG, "")
        }
        // Set button click listeners
        binding.btnBack.setOnClickListener(BackClickListener(this, 1))
        binding.btnSave.setOnClickListener {
            // Save the result image once the listener reports that saving may go on
            resultImageSavedListener?.loadAdWithLoading {
                // The callback's boolean decides whether saving goes ahead; false saves nothing.
                if (it) {
                    // lifecycleScope cancels the save if the fragment is destroyed first; a null
                    // result, meaning the save failed, is not reported to the listener.
                    lifecycleScope.launch {
                        val saveResult = saveResultImageToMediaStore()
                        if (saveResult != null) {
                            resultImageSavedListener?.onResultImageSaved(saveResult)
                        }
                    }
                }
            }
        }
        // Comparison is driven by raw touch events rather than clicks.
        binding.btnCompare.setOnTouchListener(touchListener)
        // Load banner ad
        bannerAdListener?.loadBannerAd(binding.bannerAdLayout)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // activity is already set when onAttach runs, so each interface can be checked and cast
        // here.
        if (activity is OnBannerAdListener) {
            bannerAdListener = activity as OnBannerAdListener
        }
        if (activity is OnResultImageSavedListener) {
            resultImageSavedListener = activity as OnResultImageSavedListener
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated without attaching; the fragment manager adds the returned root
        // itself.
        val view = inflater.inflate(R.layout.fragment_compare, container, false)
        // Look up every required child view; the id of the first missing one is reported
        var missingId = R.id.banner_ad_layout
        val bannerAdLayout = ViewFinder.findChildViewById(view, R.id.banner_ad_layout) as FrameLayout?
        if (bannerAdLayout != null) {
            // missingId moves forward before each lookup, so the failing lookup's id is the one
            // reported. For example, if btn_save is absent, missingId already holds R.id.btn_save
            // when that lookup returns null.
            missingId = R.id.btn_back
            val btnBack = ViewFinder.findChildViewById(view, R.id.btn_back) as AppCompatImageButton?
            if (btnBack != null) {
                missingId = R.id.btn_compare
                val btnCompare = ViewFinder.findChildViewById(view, R.id.btn_compare) as AppCompatImageButton?
                if (btnCompare != null) {
                    missingId = R.id.btn_save
                    val btnSave = ViewFinder.findChildViewById(view, R.id.btn_save) as AppCompatImageButton?
                    if (btnSave != null) {
                        missingId = R.id.compare_page_app_bar
                        val comparePageAppBar =
                            ViewFinder.findChildViewById(view, R.id.compare_page_app_bar) as ConstraintLayout?
                        if (comparePageAppBar != null) {
                            missingId = R.id.origin_image
                            val originImage =
                                ViewFinder.findChildViewById(view, R.id.origin_image) as AppCompatImageView?
                            if (originImage != null) {
                                missingId = R.id.result_image
                                val resultImage = ViewFinder.findChildViewById(
                                    view, R.id.result_image
                                ) as SubsamplingScaleImageView?
                                if (resultImage != null) {
                                    missingId = R.id.title
                                    val title = ViewFinder.findChildViewById(view, R.id.title) as AppCompatTextView?
                                    if (title != null) {
                                        // The layout root must be a ConstraintLayout; any other
                                        // root makes this cast throw.
                                        val root = view as ConstraintLayout
                                        _binding = FragmentCompareBinding(
                                            root, bannerAdLayout, btnBack, btnCompare, btnSave,
                                            comparePageAppBar, originImage, resultImage, title
                                        )
                                        return root
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Only reached when some lookup returned null. The resource name makes the message
        // readable, and the throw stops view creation.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        // onPause runs before onDestroyView, so binding is still valid here.
        bannerAdListener?.pauseBannerAd(binding.bannerAdLayout)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references so the fragment does not keep them after its view is gone; any
        // later use of binding throws.
        _binding = null
    }

    /**
     * Saves the processed result image using MediaStore.
     */
    private suspend fun saveResultImageToMediaStore(): Uri? = withContext(Dispatchers.IO) {
        try {
            val requireArguments = requireArguments()
            val requireContext = requireContext()
            val resultImagePath =
                requireArguments.getString("key_result_file_path") ?: return@withContext null
            val resolver = requireContext.contentResolver
            // Missing width or length tags read as 0 and are stored as 0; rotationDegrees is
            // derived from the file's EXIF orientation.
            val exifInterface = ExifInterface(resultImagePath)
            val width = exifInterface.getAttributeInt(
                ExifInterface.TAG_IMAGE_WIDTH, 0
            )
            val height = exifInterface.getAttributeInt(
                ExifInterface.TAG_IMAGE_LENGTH, 0
            )
            val dateToken = System.currentTimeMillis()
            // The quoted IMG is literal text, so a name looks like IMG_ followed by date and time.
            // Two saves within the same second get the same title. The same millisecond value also
            // becomes DATE_TAKEN.
            val fileNameFormat = SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.getDefault())
            val title = fileNameFormat.format(Date(dateToken))
            // Create the image in MediaStore
            val uri = insertResultImageRecord(
                resolver, title, dateToken, width, height, exifInterface.rotationDegrees
            ) ?: return@withContext null
            // If openFileDescriptor returns null, the block is skipped and the function falls
            // through to null.
            resolver.openFileDescriptor(uri, "w", null)?.use { fileDescriptor ->
                FileOutputStream(fileDescriptor.fileDescriptor).use { fos ->
                    FileInputStream(resultImagePath).use { fis ->
                        val buf = ByteArray(1024)
                        var size: Int
                        var total = 0
                        // Copies the file in 1024-byte chunks until read returns -1, counting the
                        // bytes. A 2500-byte file goes 1024 + 1024 + 452, so total is 2500.
                        while ((fis.read(buf, 0, buf.size).also { size = it }) > 0) {
                            fos.write(buf, 0, size)
                            total += size
                        }
                        fos.flush()
                        // After the copy, the record gets its real byte size, and on Q and later
                        // IS_PENDING is cleared so other apps can see the image.
                        val cv = ContentValues(1)
                        cv.put(MediaStore.Images.Media.SIZE, total)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            cv.put(MediaStore.Images.Media.IS_PENDING, 0)
                        }
                        resolver.update(uri, cv, null, null)
                        // Returning from inside the use blocks closes both streams and the
                        // descriptor first.
                        return@withContext uri
                    }
                }
            }
        } catch (e: IllegalStateException) {
            Log.e(TAG, "Save Image failed, error:$e")
        } catch (e: IOException) {
            Log.e(TAG, "Save Image failed, error:$e")
        }
        // Reached after any failure, including a null descriptor.
        null
    }

    /**
     * Helper function to insert a record into MediaStore.
     */
    private fun insertResultImageRecord(
        resolver: ContentResolver, title: String, dateTaken: Long, width: Int, height: Int,
        rotation: Int
    ): Uri? {
        // From Q on, the primary external volume is named explicitly; older releases use the
        // legacy external images URI.
        val contentUri =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) MediaStore.Images.Media.getContentUri(
                MediaStore.VOLUME_EXTERNAL_PRIMARY
            )
            else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // Seven fields are always set, with IS_PENDING added on Q and later; the capacity is only
        // a sizing hint.
        val cv = ContentValues(7)
        cv.put(MediaStore.Images.Media.TITLE, title)
        // The record is always labelled as a JPEG; the bytes are later copied unchanged, with no
        // re-encoding.
        cv.put(MediaStore.Images.Media.DISPLAY_NAME, "$title.jpg")
        cv.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken)
        cv.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        cv.put(MediaStore.Images.Media.ORIENTATION, rotation)
        cv.put(MediaStore.Images.Media.WIDTH, width)
        cv.put(MediaStore.Images.Media.HEIGHT, height)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // A pending item stays hidden from other apps until the caller clears the flag after
            // writing the bytes.
            cv.put(MediaStore.Images.Media.IS_PENDING, 1)
        }
        // insert returns null when the row cannot be created, and the caller then returns null.
        return resolver.insert(contentUri, cv)
    }
}
