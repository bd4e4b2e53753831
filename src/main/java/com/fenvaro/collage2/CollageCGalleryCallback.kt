/*
 * When the gallery's select screen resumes, checks whether the passed Bundle asks for a network
 * connection. If it does, it tests connectivity in the activity's lifecycle coroutine scope. If
 * the network is missing, it shows a warning dialog whose button goes to an ExitHandler. If the
 * network is up and a face is also required, it shows a face tip dialog. A single shared instance
 * and a camera folder path are exposed statically.
 */
package com.fenvaro.collage2

import android.app.Activity
import android.os.Bundle
import android.os.Environment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import collage.collagemaker.photoeditor.R
import com.fenvaro.media.cv.ai.set.Utils
import com.fenvaro.media.cv.ai.set.ui.WarningDialogBuilder
import facetip.FaceTipDialogFragment
import handler.ExitHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference
import proxy.CGalleryCallback

class CollageCGalleryCallback : CGalleryCallback {
    override fun onSelectActivityResume(activityWr: WeakReference<Activity?>, data: Bundle?) {
        // With no bundle, neither requirement is known, so nothing is checked.
        if (data == null) {
            return
        }
        val faceRequired = data.getBoolean("key_face_required", false)
        val netWorkRequired = data.getBoolean("key_network_required", false)
        // The face tip is reached only inside this branch; key_face_required alone shows nothing.
        if (netWorkRequired) {
            val activity = activityWr.get()
            // A cleared reference or an activity that is not a FragmentActivity skips the check
            // silently. lifecycleScope cancels the coroutine when the activity is destroyed.
            if (activity is FragmentActivity) {
                activity.lifecycleScope.launch {
                    val isConnect: Boolean = Utils.isNetworkValidated(activity)
                    if (isConnect) {
                        if (faceRequired) {
                            // Switches to the main dispatcher so the fragment transaction runs on
                            // the UI thread.
                            withContext(Dispatchers.Main) {
                                val dialogFragment = FaceTipDialogFragment()
                                dialogFragment.show(activity.supportFragmentManager, "faceTipDialogFragment")
                            }
                        }
                    } else {
                        WarningDialogBuilder(activity)
                            .setTitle(activity.getText(R.string.ai_effect_select_img_not_network_title))
                            .setMessage(activity.getText(R.string.ai_effect_select_img_not_network_tip))
                            .type(8)
                            .setClickListener(ExitHandler(activity))
                            .setButton(activity.getText(R.string.ai_effect_loading_failed_exit))
                            .create { ad -> ad.show() }
                    }
                }
            }
        }
    }

    companion object {
        private val instance = CollageCGalleryCallback()

        /** The one callback the app hands to the gallery. */
        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun getCameraPath(): String {
            // Appends "/Camera" to the path of the public DCIM directory, so the result is the
            // Camera folder inside DCIM.
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                .toString() + "/Camera"
        }
    }
}
