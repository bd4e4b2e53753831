package com.fenvaro.lib.photos.editor.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.editor.ui.PosterFragment
import collage.collagemaker.photoeditor.R
import com.fenvaro.lib.photos.editor.PhotoEditorActivity
import com.fenvaro.lib.photos.editor.controller.IController.TypeOfEditor

/**
 * The new multiple collage's float panel: the photos as a poster (its templates) or as a collage
 * (its layouts, border, ratio and edit panel). A tap on the other tab puts the canvas in that form.
 */
class CategoryFloatFragment : CropView(), View.OnClickListener {
    private lateinit var posterTab: View
    private lateinit var collageTab: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.editor_fragment_category_float, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        posterTab = view.findViewById(R.id.editor_float_poster)
        collageTab = view.findViewById(R.id.editor_float_collage)
        posterTab.setOnClickListener(this)
        collageTab.setOnClickListener(this)
        showPage()
    }

    override fun onClick(v: View) {
        val activity = activity as PhotoEditorActivity
        activity.switchMultipleEditor(if (v === posterTab) TypeOfEditor.Poster else TypeOfEditor.Collage)
        showPage()
    }

    /** The page of the canvas's form: the poster's templates or the collage's tools and layouts. */
    private fun showPage() {
        val activity = activity as PhotoEditorActivity
        val poster = activity.editorType == TypeOfEditor.Poster
        posterTab.isSelected = poster
        collageTab.isSelected = !poster
        val args = Bundle(requireArguments())
        val page: Fragment
        if (poster) {
            args.putInt("posterImageSize", args.getInt("imageSize"))
            args.putInt("layoutSelectPosition", activity.layoutSelectPosition)
            args.putString("key_select_path", activity.selectPath)
            page = PosterFragment()
            activity.posterFragment = page
            activity.collageFragment = null
        } else {
            // The layouts follow the collage panel's three tools.
            args.putInt("layoutSelectPosition", activity.layoutSelectPosition + 3)
            page = MultipleCollageFragment()
            activity.collageFragment = page
            activity.posterFragment = null
        }
        page.arguments = args
        childFragmentManager.beginTransaction().replace(R.id.editor_float_content, page).commit()
    }
}
