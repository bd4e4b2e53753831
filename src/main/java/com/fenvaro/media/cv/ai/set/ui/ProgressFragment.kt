/*
 * Runs one AI image job and shows its progress. When the view is created, it checks the network,
 * builds a WorkManager request from the argument bundle and registers the inner ProcessCallback
 * with AIWorkObserver for the returned id. That callback moves the progress bar, opens the failure
 * dialog or passes the result path to the host activity. Alongside, it loads a PAG animation off
 * the main thread and lets the host fill the gift-switch and native-ad containers through
 * listeners captured in onAttach. The binding is built by hand in onCreateView and cleared in
 * onDestroyView, so code using it must run only while the view exists.
 */
package com.fenvaro.media.cv.ai.set.ui

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import androidx.work.WorkManager
import com.fenvaro.media.cv.ai.set.AIWorkObserver
import com.fenvaro.media.cv.ai.set.Utils
import listener.OnFinishProcessListener
import listener.OnGiftSwitchViewListener
import listener.OnToolbarNativeAdListener as OnNativeAdListener
import click.BackButtonClickListener
import listener.ProcessProgressListener
import databinding.ProgressPageBinding
import org.libpag.PAGFile
import org.libpag.PAGView
import collage.collagemaker.photoeditor.R
import workrequest.AiWorkRequests
import utils.AiViewUtils
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProgressFragment : Fragment() {
    companion object {
        const val ERROR_NONE = 0
    }

    /**
     * Each listener is set in onAttach only when the host activity implements that interface;
     * otherwise it stays null and the matching calls are skipped.
     */
    private var finishListener: OnFinishProcessListener? = null
    private var giftSwitchListener: OnGiftSwitchViewListener? = null
    private var nativeAdListener: OnNativeAdListener? = null

    private var _binding: ProgressPageBinding? = null
    /**
     * The !! throws NullPointerException if this is read before onCreateView or after
     * onDestroyView, so code that may run outside that window should read _binding instead.
     */
    val binding get() = _binding!!
    /**
     * One instance is handed to AIWorkObserver; as an inner class it reaches this fragment's
     * binding and finishListener.
     */
    val processCallback: ProcessCallback = ProcessCallback()
    /**
     * Assigned from the background coroutine in onViewCreated; it stays null when there is no
     * network, when the action or image URI is absent, or when the needed sketch or anime type
     * name is missing.
     */
    var requestId: UUID? = null

    /**
     * Returns null when the action or image URI is absent, picks the AiWorkRequests builder by
     * action string, and throws UnsupportedOperationException for any other action.
     */
    private fun buildWorkRequest(context: Context, bundle: Bundle): UUID? {
        val intentAction: String? = bundle.getString("key_intent_action")
        // API 33 added the class-typed getParcelable; older releases only have the deprecated
        // untyped overload.
        val parcelableExtra: Uri? = if (Build.VERSION.SDK_INT >= 33) {
            bundle.getParcelable("key_image_uri", Uri::class.java)
        } else {
            @Suppress("DEPRECATION")
            bundle.getParcelable("key_image_uri")
        }
        if (intentAction == null || parcelableExtra == null) {
            return null
        }
        return when (intentAction) {
            "com.fenvaro.media.portrait.sketch.ali" -> {
                val sketchTypeName = bundle.getString("key_ali_sketch_type")
                // Without the type name the let yields null, so no request id is produced.
                sketchTypeName?.let {
                    AiWorkRequests.sketch(context, parcelableExtra, AiViewUtils.parseSketchType(it))
                }
            }
            "com.fenvaro.media.portrait.cartoon.ali" -> {
                val sketchTypeName = bundle.getString("key_ali_portrait_anime_type")
                sketchTypeName?.let {
                    AiWorkRequests.cartoon(context, parcelableExtra, AiViewUtils.parseAnimeType(it))
                }
            }
            "com.fenvaro.media.supper.resolution.ali" -> {
                // A missing key defaults to 4 before scaleFactorOf maps the int.
                val scaleFactor = AiViewUtils.scaleFactorOf(bundle.getInt("key_sr_scale_factor", 4))
                AiWorkRequests.superResolution(context, parcelableExtra, scaleFactor)
            }
            "com.fenvaro.media.age.change.tencent" -> {
                // A missing key defaults to an age of 10.
                val age = bundle.getInt("key_age", 10)
                AiWorkRequests.age(context, parcelableExtra, age)
            }
            "com.fenvaro.media.colorize.ali" ->
                AiWorkRequests.colorize(context, parcelableExtra)
            else -> throw UnsupportedOperationException("We need intent action define in AISetIntentTo")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The require* calls throw IllegalStateException when the fragment has no context,
        // arguments or activity; both catches end in the process-failed dialog.
        try {
            val context = requireContext()
            val bundle = requireArguments()
            val activity = requireActivity()

            // AI work
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
                if (Utils.isNetworkValidated(context)) {
                    requestId = buildWorkRequest(context, bundle)
                    requestId?.let {
                        withContext(Dispatchers.Main) {
                            AIWorkObserver.observeAIWork(context,
                                viewLifecycleOwner,
                                it,
                                processCallback)
                        }
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        // The fragment's current context is re-read so the dialog opens only if
                        // the fragment is still attached after the background check.
                        this@ProgressFragment.context?.let {
                            WarningDialogBuilder(it).also { warningDialogBuilder ->
                                warningDialogBuilder.setTitle(it.getText(R.string.ai_effect_select_img_not_network_title))
                                warningDialogBuilder.setMessage(it.getText(R.string.ai_effect_select_img_not_network_tip))
                                // With the action button hidden, the dialog offers only the exit
                                // action, which NetworkErrorExitListener handles.
                                warningDialogBuilder.setButtonVisibility(View.GONE)
                                warningDialogBuilder.setExitListener(NetworkErrorExitListener(this@ProgressFragment))
                                warningDialogBuilder.setExitText(it.getText(R.string.ai_effect_loading_failed_exit))
                                warningDialogBuilder.show { dlg ->
                                    try {
                                        dlg.show()
                                    } catch (e: WindowManager.BadTokenException) {
                                        Log.e("ProgressFragment", "show dialog failed: $e")
                                        Toast.makeText(it, R.string.ai_effect_select_img_not_network_tip, Toast.LENGTH_LONG).show()
                                    }
                                }
                            }
                        }
                    }
                }
            }

            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
                // Loading the asset runs on Default, and the composition is set on Main because it
                // changes the PAGView.
                val pagFile = PAGFile.Load(context.assets, "pag_animation/ai_progress_anime.pag")
                withContext(Dispatchers.Main) {
                    binding.billboardImage.composition = pagFile
                    binding.billboardImage.repeatCount = -1
                    binding.billboardImage.play()
                }
            }

            giftSwitchListener?.let {
                // The host receives the fragment lifecycle, not viewLifecycleOwner's lifecycle.
                it.showGiftSwitch(activity, lifecycle, binding.giftSwitchContainer)
            }

            nativeAdListener?.let {
                it.loadNativeAd(binding.nativeAdContainer)
            }

        } catch (e: IllegalStateException) {
            Log.e("ProgressFragment", "requireContext, requireArguments or requireActivity failed: $e")
            showProcessFailedDialog()
        } catch (e: IllegalArgumentException) {
            Log.e("ProgressFragment", "UUID.fromString failed: $e")
            showProcessFailedDialog()
        }

        // This is set after the try, so the back button is wired even when the failure dialog was
        // shown.
        binding.btnBack.setOnClickListener(BackButtonClickListener(this))

    }

    /**
     * Uses requestId from this view first; otherwise it parses "worker_request_id" from the
     * arguments. If neither yields an id, nothing is cancelled.
     */
    fun cancelWorkRequest(activity: FragmentActivity) {
        // Falls back to the request id passed in the arguments
        val workerRequestId = requestId ?: try {
            requireArguments().getString("worker_request_id")?.let { UUID.fromString(it) }
        } catch (e: IllegalStateException) {
            Log.e("ProgressFragment", "cancelAIWork() requireArguments failed: $e")
            null
        }

        workerRequestId?.let {
            WorkManager.getInstance(activity).cancelWorkById(it)
        }
    }

    /**
     * Work is cancelled before the back press so the job does not keep running after leaving. If
     * the fragment is detached, this only logs.
     */
    fun cancelAndExit() {
        try {
            val activity: FragmentActivity = requireActivity()
            cancelWorkRequest(activity)
            activity.onBackPressed()
        } catch (e: IllegalStateException) {
            Log.e("ProgressFragment", "requireActivity failed: $e")
        }
    }

    @SuppressLint("InflateParams")
    fun showProcessFailedDialog() {
        context?.let {
            WarningDialogBuilder(it).also { warningDialogBuilder ->
                warningDialogBuilder.setRetryListener(ProcessFailedRetryListener(this))
                warningDialogBuilder.setExitListener(ProcessFailedExitListener(this))
                warningDialogBuilder.show { dlg ->
                    dlg.show()
                }
            }
        }
    }

    /**
     * The three checks are independent, so a host may implement any subset of the interfaces.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (activity is OnFinishProcessListener) {
            finishListener = activity as OnFinishProcessListener
        }
        if (activity is OnGiftSwitchViewListener) {
            giftSwitchListener = activity as OnGiftSwitchViewListener
        }
        if (activity is OnNativeAdListener) {
            nativeAdListener = activity as OnNativeAdListener
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // missingViewId always names the view currently being looked up. For example, if
        // billboard_image and billboard_info_text are found but btn_back is not, the exception
        // names btn_back.
        val view: View = inflater.inflate(R.layout.fragment_progress, container, false)
        var missingViewId = R.id.billboard_image
        val billboardImage = ViewBindings.findChildViewById<PAGView>(view, R.id.billboard_image)
        if (billboardImage != null) {
            missingViewId = R.id.billboard_info_text
            val billboardInfoText = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.billboard_info_text)
            if (billboardInfoText != null) {
                missingViewId = R.id.btn_back
                val btnBack = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.btn_back)
                if (btnBack != null) {
                    missingViewId = R.id.gift_switch_container
                    val giftSwitchContainer = ViewBindings.findChildViewById<FrameLayout>(view, R.id.gift_switch_container)
                    if (giftSwitchContainer != null) {
                        missingViewId = R.id.native_ad_container
                        val nativeAdContainer = ViewBindings.findChildViewById<FrameLayout>(view, R.id.native_ad_container)
                        if (nativeAdContainer != null) {
                            missingViewId = R.id.processing_progress
                            val processingProgress = ViewBindings.findChildViewById<ProgressBar>(view, R.id.processing_progress)
                            if (processingProgress != null) {
                                missingViewId = R.id.progress_page_app_bar
                                val progressPageAppBar =
                                    ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.progress_page_app_bar)
                                if (progressPageAppBar != null) {
                                    // The cast assumes the layout root is a ConstraintLayout.
                                    this._binding = ProgressPageBinding(view as ConstraintLayout,
                                        billboardImage,
                                        billboardInfoText,
                                        btnBack,
                                        giftSwitchContainer,
                                        nativeAdContainer,
                                        processingProgress,
                                        progressPageAppBar)
                                    return view
                                }
                            }
                        }
                    }
                }
            }
        }

        // getResourceName returns the full package:type/name form for the message.
        val missingId: String = view.resources.getResourceName(missingViewId)
        throw NullPointerException("Missing required view with ID: $missingId")

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The ad is released before _binding is cleared, because binding throws once it is null.
        nativeAdListener?.let {
            it.releaseNativeAd(binding.nativeAdContainer)
        }
        _binding = null
    }

    override fun onPause() {
        super.onPause()
        // This stops the animation while the fragment is not in the foreground; onResume restarts
        // it.
        binding.billboardImage.stop()
    }

    override fun onResume() {
        super.onResume()
        // Safe calls are used here, and play is skipped until the PAG load coroutine has set a
        // composition.
        _binding?.billboardImage?.let {
            if (it.composition != null) {
                it.play()
            }
        }
    }

    /**
     * Each method is driven through AIWorkObserver for the observed request.
     */
    inner class ProcessCallback : ProcessProgressListener {
        override fun onProgress(progress: Int) {
            // This writes through binding, so it relies on the view still existing when progress
            // arrives.
            binding.processingProgress.progress = progress
        }

        override fun onProcessFailed() {
            showProcessFailedDialog()
        }

        override fun onFinished(imagePath: String) {
            // The result path is forwarded only if the host implements OnFinishProcessListener;
            // otherwise the finish is ignored.
            finishListener?.let { it.onFinishAIEffectProcess(imagePath) }
        }
    }
}
