package app.gallery.detail

import com.fenvaro.photos.gallery.common.lib.ui.detail.BaseGalleryDetailFragment

/** A gallery detail screen without screen rotation and without drag to go back. */
abstract class RestrictedDetailFragment : BaseGalleryDetailFragment()
