package com.fenvaro.collage2.aieffect.view

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import collage.collagemaker.photoeditor.R
import com.bumptech.glide.Glide
import com.fenvaro.collage2.activity.MainActivity

/** The share screen's page: the saved AI result, a share button, a next-photo button and a back button. */
class AIResultFragment : Fragment() {
    private var imageUri: Uri? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_ai_result, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.ai_result_back).setOnClickListener {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
        view.findViewById<View>(R.id.ai_result_share).setOnClickListener { share() }
        // The home screen reopens the same tool for another photo (MainActivity.onResume), through its free-use gate.
        view.findViewById<View>(R.id.ai_result_next).setOnClickListener {
            startActivity(Intent(requireContext(), MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("key_ai_effect_whether_next_img", true))
        }
        showImage()
    }

    /** The saved image to show and share. */
    fun setImageUri(uri: Uri) {
        imageUri = uri
        showImage()
    }

    private fun showImage() {
        val uri = imageUri ?: return
        val image = view?.findViewById<ImageView>(R.id.ai_result_image) ?: return
        Glide.with(this).load(uri).into(image)
    }

    private fun share() {
        val uri = imageUri ?: return
        val send = Intent(Intent.ACTION_SEND)
            .setType("image/jpeg")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(send, getString(R.string.ai_effect_share)))
    }
}
