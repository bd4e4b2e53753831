package com.fenvaro.aicutoutlib

import android.content.ContentUris
import android.graphics.Bitmap
import android.media.ExifInterface
import android.net.Uri
import android.os.Handler
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.fenvaro.aicutoutlib.view.MyAiCutoutView
import com.fenvaro.media.grapher.seg.PortraitSegmenter
import com.bumptech.glide.request.RequestOptions
import collage.collagemaker.photoeditor.R
import g0.ShapeParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import m5.CutoutTitleAdapter
import n5.CutoutItem
import n5.CutoutShapeItem
import o5.NetworkUtils
import o5.UriUtils
import java.io.IOException

class AiCutout2DialogFragment : DialogFragment() {

    private lateinit var mAiCutoutView: MyAiCutoutView
    private var portraitSegmenter: PortraitSegmenter? = null

    private var originalBitmap: Bitmap? = null
    private var aiBitmap: Bitmap? = null

    private var imageUri: Uri? = null
    private var imagePath: String? = null
    private var screenWidth: Int = 0
    private var dpSize: Int = 0
    private var exifWidth: Int = 0
    private var exifHeight: Int = 0
    private var operateEnabled = false
    private var lastAiRequestTime: Long = 0
    private var aiAvailable = false

    private val shapeGroups = ArrayList<CutoutItem>()
    private val shapeTitles = ArrayList<CutoutShapeItem>()

    private var shapeResIds: Array<IntArray> = arrayOf()
    private var titleResIds: IntArray = intArrayOf()

    private var messageHandler: Handler? = null
    private var titleAdapter: CutoutTitleAdapter? = null

    private fun loadData() {
        CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.IO) {
                prepareData()
            }
            withContext(Dispatchers.Main) {
                applyLoadedData()
            }
        }
    }

    private suspend fun prepareData() {
        lastAiRequestTime = System.currentTimeMillis()
        operateEnabled = false
        val titles = arrayOf(
            resources.getStringArray(R.array.cutout_shape_base),
            resources.getStringArray(R.array.cutout_shape_animal),
            resources.getStringArray(R.array.cutout_shape_plant),
            resources.getStringArray(R.array.cutout_shape_letter),
            resources.getStringArray(R.array.cutout_shape_vehicle),
            resources.getStringArray(R.array.cutout_shape_fruit)
        )

        shapeGroups.clear()
        var startIndex = 0
        shapeResIds.forEachIndexed { groupIndex, resIdArray ->
            val item = CutoutItem()
            // titleResIds needs an entry for every group in shapeResIds, and titles holds six
            // groups, so a seventh group throws IndexOutOfBoundsException.
            item.titleResId = titleResIds[groupIndex]

            val shapeItems = ArrayList<CutoutShapeItem>()
            // This local shadows the shapeTitles field. It must have at least as many names as
            // resIdArray has ids.
            val shapeTitles = titles[groupIndex]

            resIdArray.forEachIndexed { itemIndex, resId ->
                val shapeItem = CutoutShapeItem()
                shapeItem.name = ShapeParser.parse(shapeTitles[itemIndex])
                shapeItem.resId = resId
                shapeItems.add(shapeItem)
            }

            // startIndex is the group's offset in the flattened shapeTitles list. Groups of 3 and
            // 5 shapes get 0 and 3, and the next group starts at 8.
            item.startIndex = startIndex
            startIndex += resIdArray.size

            item.cutoutShapeItem = shapeItems
            shapeGroups.add(item)
        }

        // The field is rebuilt from shapeGroups so that it stays in the same order as the
        // startIndex offsets.
        shapeTitles.clear()
        shapeGroups.forEach { cutoutItem ->
            shapeTitles.addAll(cutoutItem.cutoutShapeItem)
        }

        // Load the source image when none is set yet
        if (originalBitmap == null) {
            var realPath: String? = null
            imageUri?.let { uri ->
                val context = activity
                realPath = when {
                    DocumentsContract.isDocumentUri(context, uri) -> {
                        val docId = DocumentsContract.getDocumentId(uri)
                        when (uri.authority) {
                            "com.android.providers.media.documents" -> {
                                // A media document id has the form "type:id", and only the part
                                // after the colon is used. An id without a colon throws
                                // IndexOutOfBoundsException.
                                val id = docId.split(":")[1]
                                val selection = MediaStore.Images.Media._ID + "=?"
                                val selectionArgs = arrayOf(id)
                                UriUtils.getDataColumn(
                                    context,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    selection,
                                    selectionArgs
                                )
                            }
                            "com.android.providers.downloads.documents" -> {
                                // The downloads document id must be numeric, or Long.valueOf
                                // throws NumberFormatException.
                                val contentUri = ContentUris.withAppendedId(
                                    Uri.parse("content://downloads/public_downloads"),
                                    java.lang.Long.valueOf(docId)
                                )
                                UriUtils.getDataColumn(context, contentUri, null, null)
                            }
                            else -> null
                        }
                    }
                    "content".equals(uri.scheme, ignoreCase = true) -> {
                        UriUtils.getDataColumn(context, uri, null, null)
                    }
                    "file" == uri.scheme -> {
                        uri.path
                    }
                    else -> null
                }
            }
            // A non-empty imagePath always overrides the path resolved from imageUri.
            if (!TextUtils.isEmpty(imagePath)) {
                realPath = imagePath
            }
            if (!TextUtils.isEmpty(realPath)) {
                // Only IOException is caught. When it occurs, exifWidth and exifHeight keep their
                // previous values, which start at 0.
                try {
                    val exifInterface = ExifInterface(realPath!!)
                    exifWidth = Integer.valueOf(exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH))
                    exifHeight = Integer.valueOf(exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH))
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                val maxEdge = 1920
                val outSize = NetworkUtils.calculateTargetSize(
                    exifWidth,
                    exifHeight,
                    dpSize,
                    screenWidth,
                    false,
                    maxEdge
                )
                val displayGlideReqOptions = RequestOptions.centerInsideTransform()
                val requestBuilder = Glide.with(activity!!)
                    .asBitmap()
                    .apply(displayGlideReqOptions)
                // With fitCenter, the bitmap fits inside an outSize square and keeps its aspect
                // ratio.
                val centerInsideTransform = RequestOptions.centerInsideTransform()
                    .override(outSize, outSize)
                    .fitCenter()
                // submit().get() blocks until the load finishes, and Glide rejects it on the main
                // thread. That is why prepareData runs on Dispatchers.IO.
                originalBitmap = requestBuilder
                    .load(realPath)
                    .apply(centerInsideTransform)
                    .submit().get()
                mAiCutoutView.setBitmap(originalBitmap)
            }
        }

        portraitSegmenter?.apply {
            prepareSeg(requireContext())
            // This needs originalBitmap to be loaded by this point, either earlier or by the
            // branch above.
            aiBitmap = segmentBitmap(originalBitmap!!)
        }
    }

    private fun applyLoadedData() {
        val adapter = titleAdapter!!
        adapter.dataList.clear()
        adapter.dataList.addAll(shapeGroups)
        adapter.notifyDataSetChanged()
        messageHandler?.removeMessages(2)
        // operateEnabled stays false here, because prepareData cleared it.
        if (!aiAvailable) {
            showAiError()
            return
        }

        // If the segmentation in prepareData gave null, it is retried on Default. The result is
        // stored and applied only on Main.
        if (aiBitmap == null) {
            operateEnabled = false
            // Segment in the background, then show the result on the main thread
            lifecycleScope.launch(Dispatchers.Default) {
                val image = portraitSegmenter?.segmentBitmap(originalBitmap!!)
                withContext(Dispatchers.Main) {
                    aiBitmap = image
                    mAiCutoutView.setAiBitmap(aiBitmap)
                    applyAiResult()
                    operateEnabled = true
                }
            }
        } else {
            // operateEnabled becomes true only when messageHandler exists. Message 1 is sent after
            // 100 ms.
            messageHandler?.apply {
                operateEnabled = true
                sendEmptyMessageDelayed(1, 100)
            }
        }
    }

}
