/*
 * Bottom-anchored dialog that edits one media item's label. onCreate reads the item from the
 * "args-items" argument, onCreateView inflates the input and wires the cancel and confirm icons,
 * and onViewCreated focuses the input, opens the keyboard and fills in any existing label. Confirm
 * closes the dialog, stores the trimmed text through the activity-scoped GalleryViewModel and then
 * reports it to the optional listener. Text of 100 or more characters only raises a toast; nothing
 * here shortens it.
 */
package com.fenvaro.photos.gallery.common.lib.ui.detail

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import android.os.Bundle
import collage.collagemaker.photoeditor.R
import com.fenvaro.photos.gallery.common.lib.viewmodel.GalleryViewModel
import com.fenvaro.photos.gallery.data.bean.MediaItem

class AddLabelFragment : DialogFragment(), View.OnClickListener, TextWatcher {

    private lateinit var mInput: AppCompatEditText
    var listener: OnLabelConfirmListener? = null
    private var mediaItem: MediaItem? = null

    /**
     * Scoped to the host activity, so this is the same GalleryViewModel instance other fragments
     * of that activity get, not a dialog-private one.
     */
    private val viewModel by activityViewModels<GalleryViewModel>()

    interface OnLabelConfirmListener {
        fun onLabelConfirmed(label: String)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.also {
            mediaItem = it.getParcelable("args-items")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.cgallery_add_label_layout, container, false)
        mInput = root.findViewById(R.id.detail_add_label_input)
        mInput.addTextChangedListener(this)
        root.findViewById<AppCompatImageView>(R.id.detail_add_label_cancel)
            .setOnClickListener(this)
        root.findViewById<AppCompatImageView>(R.id.detail_add_label_confirm)
            .setOnClickListener(this)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mInput.requestFocus()
        val imm = mInput.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Posted so the keyboard request runs after the focused input is attached to a window; a
        // request made before that can be ignored by the input method.
        mInput.post {
            imm.showSoftInput(mInput, InputMethodManager.SHOW_FORCED)
        }

        // 设置Label
        mediaItem?.let { mediaItem ->
            if (!TextUtils.isEmpty(mediaItem.label)) {
                mInput.setText(mediaItem.label)
                // Puts the cursor after the last character; the !! rests on the isEmpty check just
                // above.
                mInput.setSelection(mediaItem.label!!.length)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            it.setBackgroundDrawableResource(android.R.color.transparent)
            it.attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.attributes?.gravity = Gravity.BOTTOM
            // The shown window takes the changed attributes once they are handed back to it.
            it.attributes = it.attributes
        }
    }

    override fun onClick(v: View?) {
        val id = v?.id
        if (id == R.id.detail_add_label_cancel) {
            dismiss()
        } else if (id == R.id.detail_add_label_confirm) {
            dismiss()
            // With no item argument nothing is saved or reported, yet the dialog still closes.
            mediaItem?.let { mediaItem ->
                mInput.text?.also{
                    // Example: "  trip " is stored as "trip". An all-blank input becomes "" and is
                    // still saved, and the listener in BaseGalleryDetailFragment.addLabel then
                    // shows the add-label hint instead.
                    val label = it.toString().trim().toString()
                    viewModel.updateLabel(mediaItem, label)
                    listener?.onLabelConfirmed(label)
                }
            }
        }
    }

    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

    }

    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        context?.also {
            // A warning only: at 100 characters or more every further edit repeats the toast, and
            // no characters are removed here.
            if (s != null && s.length >= 100) {
                Toast.makeText(it, R.string.cgallery_add_label_limit, Toast.LENGTH_SHORT).show()
            }
        }

    }

    companion object {
        const val defaultFlag = 0
    }
}
